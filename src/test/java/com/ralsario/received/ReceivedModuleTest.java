package com.ralsario.received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReceivedModuleTest {

    /** Runs the module in a page started with the given Intent and returns its one answer. */
    private JSONObject receive(Intent shared) {
        Activity page = Robolectric.buildActivity(Activity.class, shared).setup().get();
        ReceivedModule module = new ReceivedModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
        RecordingCallback callback = new RecordingCallback();
        module.handleReceivedContent(callback);
        assertEquals(1, callback.answers.size());
        return (JSONObject) callback.answers.get(0);
    }

    @Test
    public void sharedFileProviderImageIsCopiedAndReported() throws IOException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);

        JSONObject result = receive(shared);

        assertEquals(0, result.getIntValue("code"));
        assertEquals(1, result.getIntValue("type"));
        assertEquals("photo.png", result.getString("FileName"));
        File copy = new File(result.getString("data"));
        assertTrue(copy.canRead());
        assertEquals(4, Files.readAllBytes(copy.toPath()).length);
    }
}
