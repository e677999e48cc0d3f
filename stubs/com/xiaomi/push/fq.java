/*
 * Stand-in for the Xiaomi push SDK's notification builder (no registry serves it): a plain
 * Notification.Builder.
 */
package com.xiaomi.push;

import android.app.Notification;
import android.content.Context;

public class fq extends Notification.Builder {
    public fq(Context context) {
        super(context);
    }
}
