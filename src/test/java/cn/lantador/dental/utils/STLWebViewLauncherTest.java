/*
 * Checks the Intents STLWebViewLauncher produces through DentalViewModule. Several items go out as
 * one ACTION_SEND_MULTIPLE with a Uri list in EXTRA_STREAM. One URL goes out as ACTION_VIEW with
 * the STL MIME type. Both are addressed to the same explicit WebView component.
 */
package cn.lantador.dental.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class STLWebViewLauncherTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The explicit component that every launch, single or multiple, must target.
     */
    private final ComponentName webView = new ComponentName("com.lantador.module", "com.lantador.module.WebViewActivity");

    @Test
    public void openMultipleSendsLocalFilesAsContentUrisAndUrlsAsTheyAre() {
        STLWebViewLauncher.openMultiple(application, Arrays.asList(
                "/sdcard/Download/a.stl", "https://example.com/b.stl", "file:///sdcard/Download/c.stl"));

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals(webView, intent.getComponent());
        List<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        // This authority differs from the one DentalViewModuleTest expects from openFile, so
        // getContentUri and openFile go through different providers.
        String fileProvider = "content://" + application.getPackageName() + ".fileprovider/";
        assertEquals(3, streams.size());
        assertEquals(fileProvider + "root/sdcard/Download/a.stl", streams.get(0).toString());
        assertEquals("https://example.com/b.stl", streams.get(1).toString());
        assertEquals(fileProvider + "root/sdcard/Download/c.stl", streams.get(2).toString());
    }

    @Test
    public void openSingleUrlViewsItAsStl() {
        STLWebViewLauncher.openSingle(application, "https://example.com/model.stl");

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(webView, intent.getComponent());
        // A remote URL becomes the data Uri unchanged, with the same STL type that
        // FileTypeDetector returns set alongside it.
        assertEquals("https://example.com/model.stl", intent.getDataString());
        assertEquals("application/sla", intent.getType());
    }
}
