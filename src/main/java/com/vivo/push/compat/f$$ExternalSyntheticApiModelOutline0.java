/*
 * Static one-line helpers that construct a platform object or forward a single call. They build a
 * Notification.Builder bound to a channel id, a NotificationChannel, a LocaleList and a ZipFile
 * opened with a given charset. They also request permissions on a PermissionFragment and set a
 * custom insertion action mode callback on a DCEditText. The overloads share the name m and differ
 * only in parameter types, and the three parameterless methods do nothing.
 */
package com.vivo.push.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.LocaleList;
import android.view.ActionMode;

import com.hjq.permissions.PermissionFragment;
import com.xiaomi.push.fq;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.ZipFile;

public final class f$$ExternalSyntheticApiModelOutline0 {
    public static Notification.Builder m(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Notification.Builder m(fq builder, Icon icon) {
        return builder.setSmallIcon(icon);
    }

    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static LocaleList m(Locale[] locales) {
        return new LocaleList(locales);
    }

    /**
     * Opening throws IOException when the file cannot be read as a zip; the charset decodes entry
     * names and comments.
     */
    public static ZipFile m(File file, Charset charset) throws IOException {
        return new ZipFile(file, charset);
    }

    public static ZipFile m(String name, Charset charset) throws IOException {
        return new ZipFile(name, charset);
    }

    public static void m() {
    }

    public static void m(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }

    public static void m(DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
