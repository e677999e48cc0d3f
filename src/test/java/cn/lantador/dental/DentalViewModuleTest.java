/*
 * Drives DentalViewModule inside a Robolectric Activity and checks what it asks Android to do,
 * through the shadow application's queue of started Intents. Covered cases: opening STL and APK
 * files, including the wait for a storage grant or the unknown-sources setting before the real
 * Intent goes out; building viewer links; reporting missing NFC; and answering through a
 * kept-alive callback. Each test gets a fresh module joined to a new Activity. Permission and
 * activity-result tests replay the system's answer by calling the module's handler with the
 * request code the module used.
 */
package cn.lantador.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.ralsario.received.RecordingCallback;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
        // Both instance fields point at one UniSDKInstance wrapping the test Activity, so
        // whichever field the module reads reaches that Activity.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Creates the directory if needed and writes a short non-empty body; the tests only need the
     * file to exist and never parse it.
     */
    static File writeFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), "solid model\nendsolid model\n".getBytes());
        return file;
    }

    @Test
    public void openFileInAppDataOpensViewerWithContentUri() throws IOException {
        // getFilesDir() lies under the app's data directory, so this case expects the viewer to
        // start directly, with no storage request.
        File file = writeFile(activity.getFilesDir(), "model.stl");

        module.openFile(file.getPath());

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.exocad.webview", intent.getPackage());
        assertEquals("application/sla", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus a fixed suffix, so the module must use the
        // FileProvider declared under exactly that name.
        assertEquals(application.getPackageName() + ".fileProvider.com.crazecoder.openfile", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/model.stl"));
    }

    @Test
    public void openFileOutsideAppDataAsksForStorageFirstAndOpensOnceGranted() throws IOException {
        File file = writeFile(Environment.getExternalStorageDirectory(), "scan.stl");
        // Guards the premise: the external path must not resolve under the data directory,
        // otherwise the module would open it directly and the permission assertions below would
        // not apply.
        assertFalse(file.getCanonicalPath().startsWith(new File(activity.getApplicationInfo().dataDir).getCanonicalPath()));

        module.openFile(file.getPath());

        // The request shows up twice: as the Activity's last permission request, and as a started
        // Intent with ACTION_REQUEST_PERMISSIONS. The null after it proves the viewer was not
        // started before the answer.
        assertEquals(33432, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(application).getNextStartedActivity().getAction());
        assertNull(shadowOf(application).getNextStartedActivity());

        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(application).grantPermissions(storage);
        // The grant is set on the shadow application as well, so any permission re-check inside
        // the handler sees it as allowed.
        module.onRequestPermissionsResult(33432, storage, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("com.exocad.webview", intent.getPackage());
        assertTrue(intent.getData().getPath().endsWith("/scan.stl"));
    }

    @Test
    public void apkWaitsForUnknownSourcesSettingThenOpensInNewTask() throws IOException {
        File apk = writeFile(Environment.getExternalStorageDirectory(), "update.apk");
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is already granted here, so the only thing blocking the APK is the
        // unknown-sources setting.
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(false);

        module.openFile(apk.getPath());

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(18, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + application.getPackageName(), settings.intent.getDataString());
        // startActivityForResult also lands in the application's started queue. That entry is
        // drained here, and the null after it confirms the installer has not been opened yet.
        assertEquals(settings.intent.getAction(), shadowOf(application).getNextStartedActivity().getAction());
        assertNull(shadowOf(application).getNextStartedActivity());

        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        // Replays the return from settings with request code 18 and no data Intent, after the
        // install flag is flipped so the module's check now passes.
        module.onActivityResult(18, Activity.RESULT_OK, null);

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void apkGrantedStorageOpensOnceInInstaller() throws IOException {
        File apk = writeFile(Environment.getExternalStorageDirectory(), "update.apk");
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        module.openFile(apk.getPath());
        // Clears the permission-request Intent that openFile started, so the next Intent read is
        // whatever the grant triggers.
        shadowOf(application).clearNextStartedActivities();

        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(application).grantPermissions(storage);
        module.onRequestPermissionsResult(33432, storage, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // No package is set, so the system chooses the installer. The null after it shows the APK
        // is opened exactly once.
        assertNull(intent.getPackage());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void missingFileOpensNothing() {
        module.openFile(new File(activity.getFilesDir(), "missing.stl").getPath());

        // Nothing at all is started: no viewer and no permission request.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void linksGoToViewerAndEmptyLinksAreSkipped() {
        module.openActivity();

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.exocad.webview/.MainActivity", intent.getComponent().flattenToShortString());
        // The STL URL is encoded with Uri.encode, so its ':' and '/' become percent escapes, and
        // it is appended as a single path segment after the viewer's base address.
        assertEquals("https://webview.dental/demo/view/" + Uri.encode("http://storage.example/models/antagonist_scan.stl"),
                intent.getDataString());

        // Empty links start nothing through either entry point.
        DentalViewModule.openInTargetApp(activity, "");
        DentalViewModule.shareStlUrl(activity, "");
        assertNull(shadowOf(application).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw when no installed activity matches,
        // which drives the module into its not-installed toast.
        shadowOf(application).checkActivities(true);
        DentalViewModule.openStlByUniversalLink(activity, "https://example.com/model.stl");
        assertEquals("未安装支持的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcReadWithoutAdapterShowsToast() {
        // Relies on the test device having no NFC adapter, so the answer expected is the toast.
        module.nfcRead(new JSONObject(), new RecordingCallback());

        assertEquals("设备无NFC功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handleCallbackKeepsCallbackAlive() {
        RecordingCallback callback = new RecordingCallback();

        // The code, message and data are packed into one JSONObject and sent with
        // invokeAndKeepAlive. The plain answers list therefore stays empty.
        DentalViewModule.handleCallback(3, "done", "payload", callback);

        JSONObject result = (JSONObject) callback.keptAliveAnswers.get(0);
        assertEquals(3, result.getIntValue("code"));
        assertEquals("done", result.getString("message"));
        assertEquals("payload", result.get("data"));
        assertTrue(callback.answers.isEmpty());
    }
}
