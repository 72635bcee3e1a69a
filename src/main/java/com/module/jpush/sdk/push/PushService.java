/*
 * Declares the push service that the JPush SDK's JCommonService expects.
 */
package com.module.jpush.sdk.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
