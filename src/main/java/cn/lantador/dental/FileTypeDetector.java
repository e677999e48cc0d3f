package cn.lantador.dental;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 根据文件后缀名判断 MIME 类型，供 DentalViewModule.openFile 使用。
 */
public class FileTypeDetector {
    private static final String TYPE_STL = "application/sla";
    private static final String TYPE_UNKNOWN = "*/*";

    public static String getFileType(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_UNKNOWN;
        }
        // Lowercased with Locale.ROOT, so "MODEL.STL" also takes the STL branch.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        // STL 与模块里其他 STL Intent 的类型一致；Android 自带的表把 stl 映射成证书类型
        if ("stl".equals(extension)) {
            return TYPE_STL;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : TYPE_UNKNOWN;
    }
}
