/*
 * Stand-in for DCloud's WeChat sign-in (a sign-in service, not rebuilt): a plain Activity.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
