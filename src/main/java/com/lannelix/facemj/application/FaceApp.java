/*
 * Chooses one push service at application start from the device manufacturer. Huawei devices
 * initialise the HMS agent, Xiaomi devices register with MiPush only from the main process, and
 * every other device initialises JPush with debug logging turned off.
 */
package com.lannelix.facemj.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;

import com.lannelix.facemj.utils.CommonData;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class FaceApp extends Application {

    private Context mContext;
    private static final String XM_APP_ID = "YOUR_XM_APP_ID";
    private static final String XM_APP_KEY = "YOUR_XM_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The manufacturer comparison ignores case, so "HUAWEI" and "huawei" take the same branch.
        if (CommonData.getDeviceManufacturer().equalsIgnoreCase("huawei")) {
            com.huawei.android.hms.agent.HMSAgent.init(this);

        } else if (CommonData.getDeviceManufacturer().equalsIgnoreCase("xiaomi")) {
            // Application.onCreate runs in each process of the app, so registration is limited to
            // the process whose name equals the package name.
            if (shouldInit()) {
                MiPushClient.registerPush(this, XM_APP_ID, XM_APP_KEY);
            }
        } else {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
        }
    }


    /**
     * Returns true only when a running process entry has this process's pid and the package name
     * as its process name. It returns false if no entry matches.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
