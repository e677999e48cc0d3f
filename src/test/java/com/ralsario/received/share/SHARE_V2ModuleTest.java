/*
 * Exercises SHARE_V2Module's share and sharetoMail with JSON options shaped like the JS side's.
 * The two files written before each test are copied into hdshare under the code cache and offered
 * through the .dc.fileprovider authority in a chooser. A target-app option sends the Intent
 * straight to that app with the given type, and options without a path answer 201. Mail goes out
 * as message/rfc822 with one attachment. Success here is code 200, unlike FileShareModule's 0.
 */
package com.ralsario.received.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralsario.received.FileShareModuleTest.chosen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralsario.received.RecordingCallback;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SHARE_V2ModuleTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final SHARE_V2Module module = new SHARE_V2Module();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * Absolute paths of the two files written fresh before each test. options() substitutes them
     * for the FIRST and SECOND placeholders.
     */
    private String first;
    private String second;

    @Before
    public void joinModuleToPage() throws IOException {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
        first = write("scan.stl");
        second = write("photo.jpg");
    }

    private String write(String name) throws IOException {
        File file = new File(application.getFilesDir(), name);
        // Each file holds its own name as content, so neither is empty.
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    private JSONObject options(String json) {
        // Plain text replacement before parsing, so a placeholder anywhere in the JSON text, even
        // inside another string, is replaced.
        return JSON.parseObject(json.replace("FIRST", first).replace("SECOND", second));
    }

    @Test
    public void shareCopiesFilesAndOffersThemThroughDcFileProvider() {
        module.share(options("{\"path\":[\"FIRST\",\"SECOND\"]}"), callback);

        // The copies keep their original names inside hdshare under the code cache directory.
        File copies = new File(application.getCodeCacheDir(), "hdshare");
        assertTrue(new File(copies, "scan.stl").exists());
        assertTrue(new File(copies, "photo.jpg").exists());
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(2, streams.size());
        // The .dc.fileprovider authority is separate from the .fileprovider one FileShareModule
        // uses.
        assertEquals(application.getPackageName() + ".dc.fileprovider", streams.get(0).getAuthority());
        assertEquals(200, ((JSONObject) callback.answers.get(0)).getIntValue("code"));
    }

    @Test
    public void shareToQqGoesToQqWithTheGivenType() {
        module.share(options("{\"path\":[\"SECOND\"],\"qq\":1,\"type\":\"image\"}"), callback);

        Intent send = shadowOf(application).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void shareWithoutPathSaysThereIsNothingToShare() {
        module.share(new JSONObject(), callback);

        JSONObject result = (JSONObject) callback.answers.get(0);
        // An empty options object answers 201, with its reason under msg rather than message.
        assertEquals(201, result.getIntValue("code"));
        assertEquals("没有可以分享的文件", result.getString("msg"));
    }

    @Test
    public void sharetoMailOffersMailWithAttachment() {
        module.sharetoMail(options("{\"path\":[\"FIRST\"],\"tos\":\"lab@example.com\",\"title\":\"Scan\",\"body\":\"See attached\"}"), callback);

        Intent mail = chosen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"lab@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Scan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See attached", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The attachment is expected in a different folder than the hdshare copies that share
        // makes.
        assertTrue(stream.getPath().endsWith("/fsyang_share2/scan.stl"));
    }
}
