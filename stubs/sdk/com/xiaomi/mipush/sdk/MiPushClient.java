// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk): keeps the app id it registers with; messages
// reach the app as broadcasts that PushMessageReceiver turns into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    static String sAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
