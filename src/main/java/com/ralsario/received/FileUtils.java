/*
 * Resolves a content Uri to a filesystem path for received shares. It reads the MediaStore DATA
 * column when the provider offers it. Otherwise it copies the stream into the app's external cache
 * directory under the reported display name and returns the copy's path. getFilePathFromContentUri
 * drives the lookup, the private helpers do the copy, and ensureInsideDir guards the copy's name.
 */
package com.ralsario.received;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The last segment of the path, or null for a null path.
     */
    static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * Returns null for a null Uri, a null cursor or an empty result, and the DATA value itself may
     * also be null. getColumnIndex gives -1 when the provider lacks the DATA column, and that is
     * what triggers the copy.
     */
    static String getFilePathFromContentUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String filePath;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex > -1) {
                filePath = cursor.getString(columnIndex);
            } else {
                String fileName = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                filePath = getPathFromInputStreamUri(context, contentUri, fileName);
            }
        } else {
            filePath = null;
        }

        cursor.close();

        return filePath;
    }

    private static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {

        String filePath = null;
        // Copy errors are swallowed, so any failure, including a null stream, yields a null path.
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = createTemporalFileFrom(context, inputStream, fileName);
                filePath = file.getPath();

            } catch (Exception e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) { }
                }

            }
        }

        return filePath;
    }

    private static File createTemporalFileFrom(Context context, InputStream inputStream, String fileName) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            File cacheDir = context.getExternalCacheDir();
            // Only the last segment of the name is kept, and ensureInsideDir then rejects names
            // that still leave the cache directory. Example: "../x" becomes "x". ".." stays ".."
            // and resolves to the cache's parent, whose own parent is not the cache, so
            // IOException is thrown and the caller returns null.
            targetFile = new File(cacheDir, new File(fileName).getName());
            ensureInsideDir(cacheDir, targetFile);
            // An older copy with the same name is replaced.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // outputStream is closed even if read or write throws.
            OutputStream outputStream = new FileOutputStream(targetFile);
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFile;
    }

    private static void ensureInsideDir(File dir, File file) throws IOException {
        // A null directory is compared against the canonical working directory. The check passes
        // only when the file's canonical parent equals the base exactly.
        File base = (dir != null ? dir : new File("")).getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }
}
