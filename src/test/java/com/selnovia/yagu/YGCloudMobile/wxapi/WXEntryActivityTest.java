/*
 * Checks through Robolectric that the manifest declares the WeChat entry activity as exported, at
 * the package name plus ".wxapi", and that the activity can be built and set up.
 */
package com.selnovia.yagu.YGCloudMobile.wxapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void declaredExportedWhereWeChatLooksAndStarts() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        // The component name comes from the running package, so the check follows a package
        // rename. An undeclared activity makes getActivityInfo throw NameNotFoundException, which
        // fails the test.
        ActivityInfo info = application.getPackageManager().getActivityInfo(
                new ComponentName(application, application.getPackageName() + ".wxapi.WXEntryActivity"), 0);

        assertTrue(info.exported);
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
    }
}
