// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk): turns the Mi Push broadcasts into
// the callbacks a subclass overrides.
//   com.xiaomi.mipush.RECEIVE_MESSAGE, String extra "message_type":
//     "pass_through" -> onReceivePassThroughMessage, "notification_clicked" -> onNotificationMessageClicked,
//     "command" -> onCommandResult, "register" -> onReceiveRegisterResult
//   com.xiaomi.mipush.MESSAGE_ARRIVED -> onNotificationMessageArrived
//   com.xiaomi.mipush.ERROR -> onCommandResult
// Message text is the String extra "content".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            String type = intent.getStringExtra("message_type");
            if ("pass_through".equals(type)) {
                onReceivePassThroughMessage(context, toMessage(intent));
            } else if ("notification_clicked".equals(type)) {
                onNotificationMessageClicked(context, toMessage(intent));
            } else if ("command".equals(type)) {
                // Command and register results arrive here as an empty MiPushCommandMessage,
                // unlike the SDK, whose command message carries the command name and result code.
                onCommandResult(context, new MiPushCommandMessage());
            } else if ("register".equals(type)) {
                onReceiveRegisterResult(context, new MiPushCommandMessage());
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, toMessage(intent));
        } else if (ACTION_ERROR.equals(action)) {
            onCommandResult(context, new MiPushCommandMessage());
        }
    }

    private static MiPushMessage toMessage(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        return message;
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
