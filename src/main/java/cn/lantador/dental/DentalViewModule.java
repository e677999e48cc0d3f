/*
 * Exposes JavaScript-callable methods that hand files, STL links and NFC settings to other apps
 * through view or send intents. openFile stores a path and its MIME type in fields, then checks
 * the storage read permission and, for an APK, the unknown-apps install permission. A missing
 * permission is requested, and onRequestPermissionsResult or onActivityResult later resumes from
 * those same fields. startActivity is the shared last step that turns the stored path into a URI
 * and launches a viewer or the installer. The static helpers aim intents at fixed components and
 * turn launch failures into toasts.
 */
package cn.lantador.dental;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.lantador.dental.utils.STLWebViewLauncher;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DentalViewModule extends UniModule {

    private static final String TAG = "DentalViewModule";

    /**
     * Request code shared by both runtime permission requests; onRequestPermissionsResult acts
     * only on this value.
     */
    private static final int REQUEST_CODE = 33432;
    /**
     * Compared with the result of FileTypeDetector.getFileType to choose the install path instead
     * of the viewer.
     */
    private static final String TYPE_STRING_APK = "application/vnd.android.package-archive";

    private Context mContext;

    /**
     * Path last passed to openFile, kept so the permission and settings callbacks can finish
     * opening it after the prompt returns.
     */
    private String filePath;
    /**
     * MIME type detected for filePath; it picks the APK branch, the intent flags and the intent's
     * data type.
     */
    private String typeString;

    public void openSingle() {
        // 示例：本地文件路径（需确保路径可读）
        String localPath = "/sdcard/Download/model.stl"; // 本地文件路径
        STLWebViewLauncher.openSingle(mUniSDKInstance.getContext(), localPath);

        // 示例：远程URL（以https://开头）
        String remoteUrl = "https://example.com/model.stl"; // 远程STL文件URL
        STLWebViewLauncher.openSingle(mUniSDKInstance.getContext(), remoteUrl);
    }

    public void openMultiple() {
        // 示例：混合本地文件和远程URL
        List<String> mixedUrls = Arrays.asList(
                "/sdcard/Download/a.stl",          // 本地文件
                "https://example.com/b.stl",       // 远程URL
                "file:///sdcard/Download/c.stl"   // 显式file://协议
        );
        STLWebViewLauncher.openMultiple(mUniSDKInstance.getContext(), mixedUrls);
    }

    /**
     * Takes no arguments from JavaScript and previews one fixed STL URL, which
     * openStlByUniversalLink wraps in the preview link.
     */
    @UniJSMethod(uiThread = true)
    public void openActivity() {
        // 单文件预览
       openStlByUniversalLink(mUniSDKInstance.getContext(), "http://storage.example/models/antagonist_scan.stl");
    }

    @UniJSMethod(uiThread = true)
    public void openFile(String path) {
        // Stored first because a permission prompt ends this call, and the callbacks reopen the
        // file from these fields.
        filePath = path;

        typeString = FileTypeDetector.getFileType(path);

        // Paths inside the app's own data directory open directly; other paths on API 23 and above
        // need READ_EXTERNAL_STORAGE.
        if (pathRequiresPermission()) {
            if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The cast requires the hosting context to be an Activity; the answer arrives in
                // onRequestPermissionsResult with REQUEST_CODE.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            } else if (TYPE_STRING_APK.equals(typeString)) {
                openApkFile();
            } else {
                startActivity();
            }
        } else {
            startActivity();
        }
    }

    /**
     * 打开 APK 前检查安装未知来源应用的权限，未授权时先申请。
     */
    private void openApkFile() {
        if (!canInstallApk()) {
            // From API 26 install permission is a per-app switch in system settings, so that
            // screen is opened instead of a runtime request and the result returns through
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startInstallPermissionSettingActivity();
            } else {
                // Uses the same REQUEST_CODE, so the answer goes through the same case in
                // onRequestPermissionsResult, which calls openApkFile again and rechecks
                // canInstallApk.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_CODE);
            }
        } else {
            startActivity();
        }
    }

    /**
     * True only for PERMISSION_GRANTED; a denial or any other result gives false.
     */
    private boolean hasPermission(String permission) {
        int hasPermission = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 26 and above the package manager answers; below that a self-permission check for
     * REQUEST_INSTALL_PACKAGES is used.
     */
    private boolean canInstallApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mWXSDKInstance.getContext().getPackageManager()
                    .canRequestPackageInstalls();
        } else {
            return hasPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageUri = Uri.parse("package:" + mWXSDKInstance.getContext()
                .getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Only an Activity can receive a result, so from any other context nothing is launched and
        // the APK flow stops here.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 18);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // Rechecks the permission directly instead of reading grantResults, so the current
                // grant state decides the branch.
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (TYPE_STRING_APK.equals(typeString)) {
                        // openApkFile opens the APK itself, and only once installs are allowed.
                        openApkFile();
                        break;
                    }
                } else {
                    for (String permission : permissions) {
                        hasPermission(permission);
                    }
                }
                // Reached after a denial or for any file but a granted APK; startActivity itself
                // returns early when the path is null or the file is absent.
                startActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 matches the request code in startInstallPermissionSettingActivity; resultCode is
        // ignored because canInstallApk reads the setting back itself.
        if (requestCode == 18) {
            if (canInstallApk()) {
                // Goes straight to startActivity because the storage check had already passed
                // before the settings screen opened.
                startActivity();
            }
        }
    }

    private void startActivity() {
        // Returns quietly, with no toast, when no path was stored or the file is gone.
        if (filePath == null) return ;
        File file = new File(filePath);
        if (!file.exists()) return ;
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        // An APK starts the installer in a new task; other types use SINGLE_TOP, so a viewer
        // already on top of the stack is reused.
        if (TYPE_STRING_APK.equals(typeString)) {
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        openFileIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String packageName = mWXSDKInstance.getContext().getPackageName();
            // The authority is the package name plus the fixed suffix and must match a provider
            // declared for this app; the file must also lie under that provider's configured
            // paths.
            Uri uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), packageName + ".fileProvider.com.crazecoder.openfile", new File(filePath));
            openFileIntent.setDataAndType(uri, typeString);
        } else {
            openFileIntent.setDataAndType(Uri.fromFile(file), typeString);
        }
        // Restricts resolution to the viewer package, except for an APK, which goes to the
        // installer; if the viewer is not installed, startActivity throws
        // ActivityNotFoundException, which is caught below and shown to the user.
        if (!TYPE_STRING_APK.equals(typeString)) {
            openFileIntent.setPackage("com.exocad.webview");
        }
        try {
            mWXSDKInstance.getContext().startActivity(openFileIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mWXSDKInstance.getContext(), "未安装支持的应用", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mWXSDKInstance.getContext(), "无法打开文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Determines if the current file path will require permission to read
     *
     * @return {@code true} if permission is required
     */
    private boolean pathRequiresPermission() {
        // Runtime permissions exist only from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Both paths are canonicalised so symlinks and .. segments are resolved before the
                // prefix test; e.g. dataDir/../x resolves outside dataDir and needs the
                // permission.
                String dataDir = new File(mWXSDKInstance.getContext().getApplicationInfo().dataDir).getCanonicalPath();
                String canonicalFilePath = new File(filePath).getCanonicalPath();
                return !canonicalFilePath.startsWith(dataDir);
            } catch (IOException e) {
                e.printStackTrace();
                // if we can't get the canonical path, assume we need permission for the file
                return true;
            }
        }
        return false;
    }

    /**
     * 通过 Universal Link 打开 STL 文件或预览 URL
     *
     * @param context 上下文环境
     * @param stlUrl  STL 文件地址，例如：http://xxx/xxx.stl
     */
    public static void openStlByUniversalLink(Context context, String stlUrl) {
        // 示例：构造模拟的文档预览跳转链接（Universal Link）
        String baseUrl = "https://webview.dental/demo/view/"; // 第三方 H5 页面地址，视项目而定
        String finalUrl;
        if (!stlUrl.startsWith(baseUrl)) {
            // 完全编码整个 STL 链接
            String encodedUrl = Uri.encode(stlUrl);
            finalUrl = baseUrl + encodedUrl;
        } else {
            // 如果传入的已经是完整的 universal 链接，则直接使用
            finalUrl = stlUrl;
        }

        // 使用 ACTION_VIEW + STL 类型触发外部支持的应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With an explicit component set below, this type string does not affect which activity is
        // chosen.
        intent.setDataAndType(Uri.parse(finalUrl), "stl");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // 限定目标应用包名
       intent.setComponent(new ComponentName("com.exocad.webview", "com.exocad.webview.MainActivity"));

        // No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in must be an Activity for the
        // launch to succeed.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装支持的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 直接在目标 App 中打开 Universal Link
     *
     * @param context 当前上下文
     * @param url     要打开的 universal link，例如：https://xxx.com/.../model.stl
     */
    public static void openInTargetApp(Context context, String url) {
        // A null or empty URL is ignored without any message.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 构建跳转 Intent，目标 App 需注册支持 scheme 的 universal link
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // 限定跳转到目标 App
        intent.setComponent(new ComponentName("com.exocad.webview", "com.exocad.webview.MainActivity"));

        // 在新任务中启动 Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Catches every exception, not only ActivityNotFoundException, so any launch failure ends
        // in the toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法打开目标 App", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void shareStlUrl(Context context, String url) {
        // A null or empty URL is only logged under the ShareSTL tag.
        if (TextUtils.isEmpty(url)) {
            Log.e("ShareSTL", "URL 为空");
            return;
        }
        // 将 URL 转为 Uri 对象
        Uri stlUri = Uri.parse(url);
        // 创建 Intent 并设置 Action、Type、Data 和 Flags
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(stlUri, "application/sla");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新任务中启动 Activity
        // 显式指定目标 App 包名
        intent.setComponent(new ComponentName("com.exocad.webview", "com.exocad.webview.MainActivity"));
        try {
            // 尝试启动目标 App
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 捕获异常并提示用户
            Toast.makeText(context, "目标 App 不支持预览此链接", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 辅助方法：检查 App 是否已安装
    private boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareSingleStlFile(Context context, Uri stlUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(stlUri, "application/sla");
        // setFlags replaces earlier flags; the read grant lets the target open a content URI such
        // as one from getContentUri.
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | // 临时授予读取权限
                        Intent.FLAG_ACTIVITY_NEW_TASK             // 在新任务中启动 Activity
        );
        // 显式指定目标 App 包名
        intent.setComponent(new ComponentName("com.lantador.module", "com.lantador.module.WebViewActivity"));
        try {
            context.startActivity(intent); // 启动 Activity
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "目标 App 未安装或不支持打开", Toast.LENGTH_SHORT).show(); // 提示用户
        }
    }

    // 多文件预览（发送多个文件）
    public static void shareMultipleStlFiles(Context context, List<Uri> stlUris) {
        // An empty list still launches the target.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/sla"); // 或 "model/stl"
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(stlUris)); // 包含所有 URI
        // The read grant reaches the streamed URIs because the platform copies EXTRA_STREAM of a
        // SEND_MULTIPLE intent into its ClipData before launch.
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        // 显式指定目标 App 包名
        intent.setComponent(new ComponentName("com.lantador.module", "com.lantador.module.WebViewActivity"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "目标 App 未安装或不支持多文件预览", Toast.LENGTH_SHORT).show();
        }
    }

    // 示例：将 STL 文件的本地路径转换为 Uri
    public static Uri getContentUri(Context context, File stlFile) {
        // This suffix differs from the authority used in startActivity; each authority needs its
        // own matching provider declaration.
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider", // 需在 AndroidManifest.xml 中配置
                stlFile
        );
    }


    // ========== NFC实现 ==========

    @UniJSMethod(uiThread = true)
    public void nfcRead(JSONObject options, UniJSCallback callback) {
        // Only checks NFC availability: no adapter gives a toast, NFC off gives a toast plus the
        // settings screen, NFC on does nothing.
        Context context = mWXSDKInstance.getContext();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mWXSDKInstance.getContext());
        if (nfcAdapter == null) {
            Toast.makeText(context, "设备无NFC功能", Toast.LENGTH_LONG).show();
        } else if (!nfcAdapter.isEnabled()) {
            Toast.makeText(context, "设备未开启NFC功能", Toast.LENGTH_LONG).show();
            // Started without FLAG_ACTIVITY_NEW_TASK, so this relies on the module's context being
            // an Activity.
            context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
    }

    // 统一回调处理
    public static void handleCallback(int code, String msg, Object data, UniJSCallback callback) {
        // Wraps the three values in one object, e.g. (0, "ok", "x") gives {code:0, message:"ok",
        // data:"x"}.
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", msg);
        result.put("data", data);
        // invokeAndKeepAlive keeps the JavaScript callback alive, so the same callback can be
        // called again for later results.
        callback.invokeAndKeepAlive(result);
    }
}
