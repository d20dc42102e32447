// Stand-in for the Huawei HMS Push SDK (com.huawei.hms.support.api.push): turns the HMS push
// broadcasts into callbacks:
//   com.huawei.android.push.intent.REGISTRATION, String extra "device_token" -> onToken
//   com.huawei.android.push.intent.RECEIVE, byte[] extra "msg_data" -> onPushMsg
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            onToken(context, intent.getStringExtra("device_token"), intent.getExtras());
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onPushMsg(Context context, byte[] msg, Bundle bundle) {
    }
}
