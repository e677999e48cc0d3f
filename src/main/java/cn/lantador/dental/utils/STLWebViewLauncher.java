/*
 * Converts every item through toUri before anything is sent, so the Uri list keeps the input's
 * order and size. The result goes to DentalViewModule's single or multiple STL share call.
 */
package cn.lantador.dental.utils;

import android.content.Context;
import android.net.Uri;

import cn.lantador.dental.DentalViewModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在 STL WebView（com.lantador.module）中打开 STL 文件：每一项可以是本地路径、http(s):// URL
 * 或 file:// Uri。
 */
public class STLWebViewLauncher {

    public static void openSingle(Context context, String pathOrUrl) {
        DentalViewModule.shareSingleStlFile(context, toUri(context, pathOrUrl));
    }

    public static void openMultiple(Context context, List<String> pathsOrUrls) {
        List<Uri> uris = new ArrayList<>();
        for (String pathOrUrl : pathsOrUrls) {
            uris.add(toUri(context, pathOrUrl));
        }
        DentalViewModule.shareMultipleStlFiles(context, uris);
    }

    // 远程 URL 原样传递；本地路径和 file:// 经 FileProvider 转成 content:// Uri
    private static Uri toUri(Context context, String pathOrUrl) {
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return Uri.parse(pathOrUrl);
        }
        String path = pathOrUrl.startsWith("file://") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl;
        return DentalViewModule.getContentUri(context, new File(path));
    }
}
