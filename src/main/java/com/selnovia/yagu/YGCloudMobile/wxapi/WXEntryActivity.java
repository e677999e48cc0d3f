/*
 * Declares the wxapi entry activity with no code of its own; all behavior comes from
 * AbsWXCallbackActivity.
 */
package com.selnovia.yagu.YGCloudMobile.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
