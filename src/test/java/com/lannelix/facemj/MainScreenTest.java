/*
 * Tests the main screen after login: the terminal menu, the monitor and remote-open buttons and
 * tabs, the messages button, notices for a new version or changed terminals, and leaving with two
 * back presses. Menu items are found by their label through the base class. Results are checked in
 * the intents started, toasts, the HR server's door-open counts, dialogs and preferences.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.RtcActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main screen, monitor, remote open, messages, notices, leaving. */
public class MainScreenTest extends AppTest {

    @Test
    public void terminalMenuHoldsMyTerminalsInRowsOfThree() {
        MainActivity main = openMain("alice", "123456");
        LinearLayout rows = menu(main);
        // Five terminals fill two rows of three. The last cell of the second row is a filler with
        // no label view, so its findViewById returns null.
        assertEquals(2, rows.getChildCount());
        LinearLayout first = (LinearLayout) rows.getChildAt(0);
        LinearLayout second = (LinearLayout) rows.getChildAt(1);
        assertEquals(3, first.getChildCount());
        assertEquals(3, second.getChildCount());
        assertEquals("1号楼东门", ((TextView) first.getChildAt(0).findViewById(R.id.menu_text_tv)).getText());
        assertEquals("消防通道门", ((TextView) second.getChildAt(1).findViewById(R.id.menu_text_tv)).getText());
        assertEquals(null, second.getChildAt(2).findViewById(R.id.menu_text_tv));
    }

    @Test
    public void monitorGateCallsTheTerminal() {
        MainActivity main = openMain("alice", "123456");
        main.findViewById(R.id.btn_monitor_gate).performClick();
        // The menu becomes visible only after the click, so its visibility is polled before an
        // item is clicked.
        waitFor("menu shown", () -> menuItem(main, "1号楼西门").getVisibility() == View.VISIBLE);
        menuItem(main, "1号楼西门").performClick();
        // A terminal picked in monitor mode starts the video screen with its caller id, its
        // terminal id and CallType 1.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(RtcActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("C1002", call.getStringExtra("CallerID"));
        assertEquals("T1002", call.getStringExtra("TerminalID"));
        assertEquals(1, call.getIntExtra("CallType", 0));
    }

    @Test
    public void openDoorTabOpensDoorsAndTellsWhy() {
        MainActivity main = openMain("alice", "123456");
        parentOfText(main.getNavigationBar(), "开门").performClick();
        menuItem(main, "1号楼东门").performClick();
        waitForToast(R.string.msg_open_door_success);
        assertEquals(1, hr.opens("T1001"));
        // The three doors give three server outcomes: a success counted in opens, a failure toast,
        // and a timeout toast that leaves T1005's count at 0.
        menuItem(main, "天台门").performClick();
        waitForToast(R.string.msg_open_door_fail);
        menuItem(main, "消防通道门").performClick();
        waitForToast(R.string.msg_open_door_timeout);
        assertEquals(0, hr.opens("T1005"));
        // The remote-open button leads to the same menu. This open is checked only through the
        // server's count.
        main.findViewById(R.id.btn_remote_open).performClick();
        menuItem(main, "1号楼西门").performClick();
        waitFor("door opened", () -> hr.opens("T1002") == 1);
    }

    @Test
    public void messagesAreNotOpenYet() {
        MainActivity main = openMain("alice", "123456");
        main.findViewById(R.id.btn_message).performClick();
        waitForToast(R.string.msg_unopen);
    }

    @Test
    public void versionNoticeOffersTheUpgrade() {
        MainActivity main = openMain("alice", "123456");
        // A Notice whose content starts with 10 must bring up the upgrade dialog, whose message
        // contains 10001, and must set NEW_VERSION_FIND.
        app.sendBroadcast(new Intent("Notice").putExtra("Content", "10:new version"));
        String title = app.getString(R.string.msg_system_upgrade_title);
        waitFor("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10001"));
        assertTrue(prefs.getBoolean("NEW_VERSION_FIND", false));
    }

    @Test
    public void terminalNoticeReloadsTheScreen() {
        MainActivity main = openMain("alice", "123456");
        // The list is cleared first, so the size of five after the restart shows the terminals
        // were loaded again.
        MainActivity.mTerminalList.clear();
        // A 32 notice makes the main screen finish and start a new MainActivity.
        app.sendBroadcast(new Intent("Notice").putExtra("Content", "32:T1001,C9"));
        waitFor("screen restarted", main::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, MainActivity.mTerminalList.size());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = openMain("alice", "123456");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast. The second finishes the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        waitForToast(R.string.msg_logout_again);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
