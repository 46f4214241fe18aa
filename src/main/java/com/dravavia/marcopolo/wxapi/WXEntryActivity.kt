/*
 * Declares an activity whose behavior comes entirely from Umeng's WXCallbackActivity.
 */
package com.dravavia.marcopolo.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
