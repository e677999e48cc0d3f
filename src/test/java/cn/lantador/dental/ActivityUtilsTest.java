/*
 * Checks under Robolectric that ActivityUtils.openActivity starts an explicit Intent for the given
 * Activity class, and that it throws IllegalArgumentException when either argument is null.
 */
package cn.lantador.dental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnovia.yagu.YGCloudMobile.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void openActivityStartsExplicitIntentAndRejectsNulls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityUtils.openActivity(activity, WXEntryActivity.class);

        // The shadow records started Intents instead of launching them, so the component's class
        // name shows which Activity was targeted.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertThrows(IllegalArgumentException.class, () -> ActivityUtils.openActivity(null, WXEntryActivity.class));
        assertThrows(IllegalArgumentException.class, () -> ActivityUtils.openActivity(activity, null));
    }
}
