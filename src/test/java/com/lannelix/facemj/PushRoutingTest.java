/*
 * Checks how push messages from JPush, Mi Push and HMS are turned into app actions. JPush and Mi
 * Push deliver the text in an intent extra, and HMS delivers it as UTF-8 bytes. Each message is
 * routed by the number before its colon. A ring text from the HR server starts the incoming-call
 * screen, and 30 starts nothing. 31 is rebroadcast as CancelCall, and 32 either updates a listed
 * terminal's caller id or is passed on with its text. Other codes are passed on with the full text
 * in Content. Tapping a notification opens the login screen.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannelix.facemj.model.TerminalInfo;
import com.lannelix.facemj.ui.IncomingCallActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** Push routing through JPush, Mi Push and HMS. */
public class PushRoutingTest extends AppTest {

    private static Intent jpush(String message) {
        return new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", message);
    }

    private static Intent mipush(String type, String content) {
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", type).putExtra("content", content);
    }

    /**
     * Idles the main looper so the receiver has run, then takes the next started activity, or null
     * if none was started.
     */
    private Intent started() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Assumes at least one broadcast exists. The list also holds the test's own broadcasts, so the
     * last entry is the receiver's output only if it sent one.
     */
    private Intent lastBroadcast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static TerminalInfo terminal(String id, String caller) {
        TerminalInfo terminal = new TerminalInfo();
        terminal.TerminalID = id;
        terminal.CallerID = caller;
        return terminal;
    }

    @Test
    public void jpushMessagesAreRoutedByCode() {
        String push = hr.ring("T1002", "alice");
        app.sendBroadcast(jpush(push));
        Intent call = started();
        assertEquals(IncomingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("C1002", call.getStringExtra("CallerID"));
        assertEquals(hr.lastRecordId(), call.getStringExtra("RecordID"));
        assertEquals("1号楼西门", call.getStringExtra("TerminalName"));
        assertEquals("T1002", call.getStringExtra("TerminalID"));

        // A 30 message must not start any screen.
        app.sendBroadcast(jpush("30:C1002,task1,1,东门"));
        assertNull(started());
        app.sendBroadcast(jpush("31:C1002"));
        assertEquals("CancelCall", lastBroadcast().getAction());

        // The terminal is added to the static list so the 32 message finds a match. The receiver
        // replaces that entry's CallerID in place.
        MainActivity.mTerminalList.add(terminal("T1001", "C1001"));
        app.sendBroadcast(jpush("32:T1001,C7777"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("C7777", MainActivity.mTerminalList.get(0).CallerID);
        // T9999 is not in the list, so the message is passed on with its full text.
        app.sendBroadcast(jpush("32:T9999,C8888"));
        assertEquals("32:T9999,C8888", lastBroadcast().getStringExtra("Content"));
        app.sendBroadcast(jpush("10:1.0.1"));
        assertEquals("Notice", lastBroadcast().getAction());
        assertEquals("10:1.0.1", lastBroadcast().getStringExtra("Content"));

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 3));
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void miPushMessagesAreRoutedByCode() {
        // Mi Push pass-through messages carry the text in content. A MESSAGE_ARRIVED broadcast is
        // routed the same way.
        app.sendBroadcast(mipush("pass_through", hr.ring("T1001", "alice")));
        assertEquals("C1001", started().getStringExtra("CallerID"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").putExtra("content", "31:C1001"));
        assertEquals("CancelCall", lastBroadcast().getAction());
        MainActivity.mTerminalList.add(terminal("T1003", "C1003"));
        app.sendBroadcast(mipush("pass_through", "32:T1003,C5"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("C5", MainActivity.mTerminalList.get(0).CallerID);
        app.sendBroadcast(mipush("pass_through", "7:hello"));
        assertEquals("7:hello", lastBroadcast().getStringExtra("Content"));
        // A clicked notification opens the login screen whatever its content.
        app.sendBroadcast(mipush("notification_clicked", "7:hello"));
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void hmsTokenAndMessagesReachTheMainScreen() {
        // Setting the manufacturer to HUAWEI makes the app take the HMS path.
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = openMain("alice", "123456");
        // The registration broadcast's device token must reach the server for this account and be
        // saved under HUAWEI_PUSH_TOKEN.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-1"));
        waitFor("token at the server", () -> "hw-token-1".equals(hr.hwPushToken("alice")));
        assertEquals("hw-token-1", prefs.getString("HUAWEI_PUSH_TOKEN", ""));

        // Drains every intent recorded so far, so started() below sees only the incoming-call
        // screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the login started
        }
        String push = hr.ring("T1003", "alice");
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", push.getBytes(StandardCharsets.UTF_8)));
        Intent call = started();
        assertEquals(IncomingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("地下车库入口", call.getStringExtra("TerminalName"));
        // An unknown terminal in a 32 message is passed on, and the main screen reloads: it
        // finishes and the list is refilled with the account's five terminals.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", "32:T4242,C1".getBytes(StandardCharsets.UTF_8)));
        assertEquals("32:T4242,C1", lastBroadcast().getStringExtra("Content"));
        waitFor("terminals reloaded", main::isFinishing);
        assertTrue(MainActivity.mTerminalList.size() == 5);
    }
}
