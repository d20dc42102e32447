/*
 * Turns HMS push callbacks into intents and hands each one, synchronously on the receiving thread,
 * to every registered callback.
 */
package com.lannelix.facemj.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes HMS push tokens and messages on to the registered callbacks as intents:
 * "action.updateToken" (extra "action.updateToken" = token) and "action.updateUI" (extra "content").
 */
public class HuaweiPushReceiver extends PushReceiver {

    public static final String ACTION_UPDATE_TOKEN = "action.updateToken";
    public static final String ACTION_UPDATE_UI = "action.updateUI";

    // Static because the system makes a new receiver object for every broadcast.
    private static final List<IPushCallback> sPushCallbacks = new ArrayList<>();

    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    /**
     * Null and already-registered callbacks are ignored, so each callback is called once per
     * event.
     */
    public static void registerPushCallback(IPushCallback callback) {
        synchronized (sPushCallbacks) {
            if (callback != null && !sPushCallbacks.contains(callback)) {
                sPushCallbacks.add(callback);
            }
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Intent intent = new Intent(ACTION_UPDATE_TOKEN);
        // The token goes under an extra whose key is the action name itself.
        intent.putExtra(ACTION_UPDATE_TOKEN, token);
        dispatch(intent);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // A message without a body is dropped; otherwise its bytes are read as UTF-8.
        if (msg == null) {
            return;
        }
        Intent intent = new Intent(ACTION_UPDATE_UI);
        intent.putExtra("content", new String(msg, Charset.forName("UTF-8")));
        dispatch(intent);
    }

    /**
     * Iterates over a copy taken under the lock, so callbacks run without holding it, and a
     * callback that registers another one does not disturb the loop.
     */
    private static void dispatch(Intent intent) {
        List<IPushCallback> callbacks;
        synchronized (sPushCallbacks) {
            callbacks = new ArrayList<>(sPushCallbacks);
        }
        for (IPushCallback callback : callbacks) {
            callback.onReceive(intent);
        }
    }
}
