// Stand-in for the JPush SDK (cn.jpush.android): keeps the context and the notification builders it
// is given and delivers nothing; JPush messages reach the app as broadcasts, which JGReceiver reads.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    static Context sContext;
    static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<>();

    public static void init(Context context) {
        sContext = context;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }
}
