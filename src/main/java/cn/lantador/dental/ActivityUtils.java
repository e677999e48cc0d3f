/*
 * Starts a given activity class from a current activity with an explicit intent, rejecting a null
 * for either argument with IllegalArgumentException.
 */
package cn.lantador.dental;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    /**
     * Throws so the class is never instantiated, even through reflection.
     */
    private ActivityUtils() {
        throw new UnsupportedOperationException("ActivityUtils是一个工具类，不能实例化");
    }

    public static void openActivity(Activity currentActivity, Class<?> targetActivityClass) {
        if (currentActivity == null) {
            throw new IllegalArgumentException("currentActivity不能为null");
        }
        if (targetActivityClass == null) {
            throw new IllegalArgumentException("targetActivityClass不能为null");
        }
        Intent intent = new Intent(currentActivity, targetActivityClass);
        currentActivity.startActivity(intent);
    }
}
