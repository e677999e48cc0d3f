package cn.lantador.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DentalViewModuleTest {
    private Application application;
    private Activity activity;
    private DentalViewModule module;

    @Before
    public void joinModuleToPage() {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new DentalViewModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    static File writeFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("solid model\nendsolid model\n".getBytes());
        }
        return file;
    }

    @Test
    public void openFileInAppDataOpensViewerWithContentUri() throws IOException {
        File file = writeFile(activity.getFilesDir(), "model.stl");

        module.openFile(file.getPath());

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.exocad.webview", intent.getPackage());
        assertEquals("application/sla", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(application.getPackageName() + ".fileProvider.com.crazecoder.openfile", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/model.stl"));
    }
}
