/*
 * Tests FileShareModule's share methods under Robolectric. Sharing text, a single file or multiple
 * images must start a system chooser wrapping the real send Intent, then answer the JS callback
 * with code 0. A missing file answers with -2, or with a message naming the file, and starts
 * nothing. The static chosen() helper unwraps the chooser and is also imported by
 * SHARE_V2ModuleTest.
 */
package com.ralsario.received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileShareModuleTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final FileShareModule module = new FileShareModule();
    /**
     * Collects every answer the module sends, in call order, so answers.get(0) belongs to the
     * first call.
     */
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void joinModuleToPage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
    }

    /** The Intent inside the chooser that was started next. */
    public static Intent chosen() {
        // Takes the next Intent from the application-wide queue, asserts it is a chooser, and
        // returns the Intent in EXTRA_INTENT. If nothing was started, getAction fails with a
        // NullPointerException.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void shareContentOfTextOpensChooser() {
        module.shareContent("hello", "text", callback);

        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, ((JSONObject) callback.answers.get(0)).getIntValue("code"));
    }

    @Test
    public void shareFileOfImageKeepsImageType() throws IOException {
        File image = new File(application.getFilesDir(), "a.png");
        image.createNewFile();

        module.shareFile(image.getPath(), "image", callback);

        assertEquals("image/*", chosen().getType());
        assertEquals(0, ((JSONObject) callback.answers.get(0)).getIntValue("code"));
    }

    @Test
    public void shareContentOfMissingImageGivesMinusTwo() {
        module.shareContent(new File(application.getFilesDir(), "missing.png").getPath(), "image", callback);

        // The missing file is reported through the callback, and no chooser is opened.
        assertEquals(-2, ((JSONObject) callback.answers.get(0)).getIntValue("code"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void shareMultipleImagesSendsFileProviderUrisOrNamesTheMissingFile() throws IOException {
        File first = new File(application.getFilesDir(), "a.png");
        File second = new File(application.getFilesDir(), "b.png");
        first.createNewFile();
        second.createNewFile();

        module.shareMultipleImages(new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), callback);

        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(2, streams.size());
        // Checking the second Uri shows the FileProvider conversion is applied beyond the first
        // item.
        assertEquals(application.getPackageName() + ".fileprovider", streams.get(1).getAuthority());

        String missing = new File(application.getFilesDir(), "c.png").getPath();
        module.shareMultipleImages(new ArrayList<>(Arrays.asList(first.getPath(), missing)), callback);
        // With one path missing, the answer is a plain String naming it, not a JSONObject. It is
        // the second entry because the first call already answered. No chooser opens even though
        // the other file exists.
        assertEquals("文件 " + missing + " 不存在", callback.answers.get(1));
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
