// Stand-in for the Huawei HMS Agent (com.huawei.android.hms.agent): init succeeds and getToken
// reports success at once; the token itself arrives as a broadcast to the push receiver.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    static Application sApplication;

    public static boolean init(Application application) {
        sApplication = application;
        return true;
    }

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(0);
            }
        }
    }
}
