/*
 * Starts a Robolectric Activity with a given Intent, as if the app had been opened by a share, and
 * checks what ReceivedModule.handleReceivedContent reports. A shared file is copied and described.
 * An unknown MIME type, or a page without a share, gives code -1. Text comes back from EXTRA_TEXT
 * or from a percent-decoded data Uri.
 */
package com.ralsario.received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReceivedModuleTest {

    /** Runs the module in a page started with the given Intent and returns its one answer. */
    private JSONObject receive(Intent shared) {
        // The Activity is built with the Intent so the module finds it on its page. Every case
        // must produce exactly one answer, which receive then returns.
        Activity page = Robolectric.buildActivity(Activity.class, shared).setup().get();
        ReceivedModule module = new ReceivedModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
        RecordingCallback callback = new RecordingCallback();
        module.handleReceivedContent(callback);
        assertEquals(1, callback.answers.size());
        return (JSONObject) callback.answers.get(0);
    }

    /** A share of a small file through the app's own FileProvider. */
    private Intent shareOfFile(String type) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "photo.png");
        // Four bytes, so a copy of length 4 shows the content itself was copied.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // getUriForFile needs the package name plus .fileprovider to be a declared FileProvider
        // authority; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
    }

    @Test
    public void sharedFileProviderImageIsCopiedAndReported() throws IOException {
        JSONObject result = receive(shareOfFile("image/png"));

        assertEquals(0, result.getIntValue("code"));
        // An image share is expected to report type 1 and the original file name, with data
        // holding the path of a readable copy.
        assertEquals(1, result.getIntValue("type"));
        assertEquals("photo.png", result.getString("FileName"));
        File copy = new File(result.getString("data"));
        assertTrue(copy.canRead());
        assertEquals(4, Files.readAllBytes(copy.toPath()).length);
    }

    @Test
    public void unlistedFileTypeIsRefused() throws IOException {
        JSONObject result = receive(shareOfFile("application/x-unknown"));

        assertEquals(-1, result.getIntValue("code"));
        // A refused share carries no data key at all, not even an empty one.
        assertFalse(result.containsKey("data"));
    }

    @Test
    public void pageWithoutShareGivesMinusOne() {
        JSONObject result = receive(new Intent(Intent.ACTION_MAIN));

        // A launch without any share still answers once, with -1.
        assertEquals(-1, result.getIntValue("code"));
    }

    @Test
    public void sentPlainTextIsReported() {
        JSONObject result = receive(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));

        assertEquals(0, result.getIntValue("code"));
        assertEquals("hello", result.getString("data"));
    }

    @Test
    public void viewedPlainTextIsDecoded() {
        JSONObject result = receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("hello%20world"), "text/plain"));

        assertEquals(0, result.getIntValue("code"));
        // hello%20world comes back as hello world, so the decoded form of the Uri is reported, not
        // the raw text.
        assertEquals("hello world", result.getString("data"));
    }
}
