/*
 * Calls each overload of f$$ExternalSyntheticApiModelOutline0.m and checks that it builds or
 * changes the platform object its arguments point at: notification builders and channels, a locale
 * list, charset-aware zip files, a fragment's permission request and an edit text's insertion
 * callback. The one activity built first serves as the context, the file directory and the
 * fragment host for every later step.
 */
package com.vivo.push.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.LocaleList;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.hjq.permissions.PermissionFragment;
import com.xiaomi.push.fq;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {

    @Test
    public void eachWrapperBuildsOrCallsWhatItNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The builder gets only the context and the channel id, so reading the id back from build
        // shows it was passed through.
        assertEquals("push", f$$ExternalSyntheticApiModelOutline0.m(activity, "push").build().getChannelId());
        Icon icon = Icon.createWithResource(activity, android.R.drawable.ic_dialog_info);
        // assertSame, not assertEquals, requires that the very same Icon instance reaches the
        // built notification.
        assertSame(icon, f$$ExternalSyntheticApiModelOutline0.m(new fq(activity), icon).build().getSmallIcon());
        NotificationChannel channel = f$$ExternalSyntheticApiModelOutline0.m("push", "Push", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("push", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // With two locales in, size 2 and US at index 1 show that the array order is kept.
        LocaleList locales = f$$ExternalSyntheticApiModelOutline0.m(new Locale[]{Locale.CHINA, Locale.US});
        assertEquals(2, locales.size());
        assertEquals(Locale.US, locales.get(1));

        File zip = new File(activity.getFilesDir(), "models.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), StandardCharsets.UTF_8)) {
            // The entry name is non-ASCII and written as UTF-8, so both overloads below find it
            // only if they open the archive with the given charset.
            out.putNextEntry(new ZipEntry("模型.stl"));
            out.closeEntry();
        }
        try (ZipFile byFile = f$$ExternalSyntheticApiModelOutline0.m(zip, StandardCharsets.UTF_8);
             ZipFile byName = f$$ExternalSyntheticApiModelOutline0.m(zip.getPath(), StandardCharsets.UTF_8)) {
            assertNotNull(byFile.getEntry("模型.stl"));
            assertNotNull(byName.getEntry("模型.stl"));
        }

        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment at once, because a fragment with no host activity throws
        // instead of requesting permissions.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        f$$ExternalSyntheticApiModelOutline0.m(fragment, new String[]{android.Manifest.permission.CAMERA}, 7);
        // Robolectric records the permission request as an intent started on the activity, and
        // that intent carries the requested names. Request code 7 is not checked.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        DCEditText editText = new DCEditText(activity);
        // The callback returns fixed values only to fill the interface. Only its identity matters
        // to the assertion below.
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        };
        f$$ExternalSyntheticApiModelOutline0.m(editText, callback);
        assertSame(callback, editText.getCustomInsertionActionModeCallback());
    }
}
