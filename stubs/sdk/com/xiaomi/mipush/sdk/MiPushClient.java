// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk): keeps what the app hands it; messages
// reach the app as broadcasts that PushMessageReceiver turns into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    static Context sContext;
    static String sAppId;
    static String sAppKey;
    static String sAlias;
    static String sCategory;

    public static void registerPush(Context context, String appId, String appKey) {
        sContext = context;
        sAppId = appId;
        sAppKey = appKey;
    }

    public static void setAlias(Context context, String alias, String category) {
        sAlias = alias;
        sCategory = category;
    }
}
