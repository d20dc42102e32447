/*
 * Exercises the call screens against the HR and signalling servers. An incoming call arrives as a
 * JPush message broadcast and opens the incoming-call screen, where it is refused, answered, used
 * to open a door, or cancelled. monitor instead builds the video screen directly with the extras
 * the terminal menu sends. Outcomes are checked at the server through each record's CallStatus and
 * CommunicaitonTime, and through the signalling server's connection state for the caller id.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lannelix.facemj.ui.IncomingCallActivity;
import com.lannelix.facemj.ui.RtcActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.webrtc.SurfaceViewRenderer;

/** Incoming call, video call. */
public class CallTest extends AppTest {

    /** A door rings: the push goes through JPush's broadcast; returns the screen it opens. */
    private IncomingCallActivity ring(String terminalId) {
        // hr.ring creates a call record and returns the push text. The text is then delivered as
        // the broadcast JPush's receiver handles.
        String push = hr.ring(terminalId, "alice");
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", push));
        // The receiver starts the screen on the application context, so the intent is recorded
        // there and not on an activity.
        waitFor("incoming call", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
    }

    /** Watches a gate: the call that the terminal menu starts in monitor mode. */
    private RtcActivity monitor(String callerId, String terminalId) {
        // CallType 1 matches what the terminal menu sends when monitoring, as MainScreenTest
        // checks. An answered incoming call uses 0.
        Intent intent = new Intent(app, RtcActivity.class).putExtra("CallerID", callerId)
                .putExtra("TerminalID", terminalId).putExtra("CallType", 1);
        return Robolectric.buildActivity(RtcActivity.class, intent).setup().get();
    }

    /**
     * The unboxing cast throws if the record has no CallStatus.
     */
    private int status(String recordId) {
        return (Integer) hr.record(recordId).get("CallStatus");
    }

    @Test
    public void refusingTellsTheServer() {
        logIn("alice", "123456");
        IncomingCallActivity call = ring("T1002");
        assertEquals("1号楼西门", ((TextView) call.findViewById(R.id.tv_terminal_name)).getText());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
        String record = hr.lastRecordId();
        call.findViewById(R.id.iv_connect_refuse).performClick();
        assertTrue(call.isFinishing());
        // The server update follows the screen closing, so the status is polled. A refused call is
        // expected to end at 1.
        waitFor("refused at the server", () -> status(record) == 1);
    }

    @Test
    public void silentSettingsNeitherRingNorVibrate() {
        logIn("alice", "123456");
        // Both notice switches are turned off before the ring, so the vibrator must stay idle.
        prefs.edit().putBoolean("NOTICE_VOICE_SETTING", false).putBoolean("NOTICE_VIBRATE_SETTING", false).commit();
        ring("T1001");
        ShadowVibrator vibrator = shadowOf(app.getSystemService(android.os.Vibrator.class));
        assertTrue(!vibrator.isVibrating());
    }

    @Test
    public void openingTheDoorFromTheCall() {
        logIn("alice", "123456");
        IncomingCallActivity call = ring("T1001");
        String record = hr.lastRecordId();
        call.findViewById(R.id.iv_open_door).performClick();
        waitForToast(R.string.msg_open_door_success);
        // The door for this terminal must have opened exactly once, and the call record must reach
        // status 3.
        assertEquals(1, hr.opens("T1001"));
        waitFor("door answer at the server", () -> status(record) == 3);
        waitFor("closed", call::isFinishing);
    }

    @Test
    public void cancelledCallCloses() {
        logIn("alice", "123456");
        IncomingCallActivity call = ring("T1001");
        // A message starting with 31 that carries the ringing caller id cancels the call and
        // closes the incoming-call screen.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "31:C1001"));
        waitFor("closed", call::isFinishing);
    }

    @Test
    public void answeredCallConnectsAndEndsWithItsLength() throws Exception {
        logIn("alice", "123456");
        IncomingCallActivity call = ring("T1001");
        String record = hr.lastRecordId();
        call.findViewById(R.id.iv_connect_agree).performClick();
        Intent intent = shadowOf(call).getNextStartedActivity();
        assertEquals(RtcActivity.class.getName(), intent.getComponent().getClassName());
        // Answering starts the video screen with CallType 0 and is expected to move the record to
        // status 2.
        assertEquals(0, intent.getIntExtra("CallType", -1));
        waitFor("answer at the server", () -> status(record) == 2);

        RtcActivity rtc = Robolectric.buildActivity(RtcActivity.class, intent).setup().get();
        waitForToast(R.string.msg_connect_success);
        waitFor("terminal connected", () -> signal.isConnected("C1001"));
        SurfaceViewRenderer video = rtc.findViewById(R.id.remote_video_view);
        waitFor("remote video", () -> video.getFramesRendered() > 0);
        // Sleeping just over a second and then idling the looper once lets the call timer count at
        // least one second. The server must then receive a CommunicaitonTime of 1 or more.
        Thread.sleep(1100);
        waitFor("a second counted", () -> true);
        rtc.findViewById(R.id.iv_disconnect).performClick();
        // onDestroy is called directly after the hang-up click. The record is then expected to
        // reach 3, and caller C1001 to drop off the signalling server.
        rtc.onDestroy();
        waitFor("call ended at the server", () -> status(record) == 3);
        assertTrue((Integer) hr.record(record).get("CommunicaitonTime") >= 1);
        waitFor("terminal left", () -> !signal.isConnected("C1001"));
    }

    @Test
    public void monitoringEndsWhenTheDoorHangsUp() {
        logIn("alice", "123456");
        monitor("C1003", "T1003");
        // Monitoring creates its own record at the server for this terminal with CallDirection 1,
        // and the record is already at status 2.
        waitFor("call made at the server", () -> {
            Map<String, Object> made = hr.record(hr.lastRecordId());
            return "T1003".equals(made.get("TerminalID")) && (Integer) made.get("CallDirection") == 1;
        });
        String record = hr.lastRecordId();
        assertEquals(2, status(record));
        // The terminal hanging up on the signalling server must make the app show the disconnect
        // toast and end the record with status 3.
        signal.hangUp("C1003");
        waitForToast(R.string.msg_disconnect);
        waitFor("call ended at the server", () -> status(record) == 3);
    }

    @Test
    public void openingTheDoorDuringACall() {
        logIn("alice", "123456");
        RtcActivity rtc = monitor("C1002", "T1002");
        waitFor("terminal connected", () -> signal.isConnected("C1002"));
        rtc.findViewById(R.id.iv_open_door).performClick();
        waitForToast(R.string.msg_open_door_success);
        assertEquals(1, hr.opens("T1002"));
        // Opening the door from the video call also closes the call screen.
        waitFor("closed", rtc::isFinishing);
    }

    @Test
    public void offlineTerminalTimesOut() {
        logIn("alice", "123456");
        // T1005 never connects. The loop keeps idling until the screen finishes or eight seconds
        // pass, and then the latest toast must be the terminal-connect error.
        RtcActivity rtc = monitor("C1005", "T1005");
        String timeout = app.getString(R.string.msg_terminal_connect_exception);
        long end = System.currentTimeMillis() + 8000;
        while (!rtc.isFinishing() && System.currentTimeMillis() < end) {
            waitFor("a moment", () -> true);
        }
        assertTrue(rtc.isFinishing());
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
    }
}
