/*
 * Drives the account page of the main screen through its UI. It covers the profile fields, the
 * voice and vibrate notice switches, the change-password dialog and logging out. Each test logs in
 * through the base-class helpers and opens the page from its bottom tab. Results are read back
 * from the screen, from the shared preferences and from the HR server object, so each test checks
 * both what is shown and what was stored or sent.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;
import com.lannelix.facemj.utils.MD5Encoder;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My profile, call-notice settings, change password, log out. */
public class AccountTest extends AppTest {

    /**
     * openMain already waits for the terminal menu, but the tab click loads the account page
     * separately. The wait on the employee-name view is what keeps the text lookups below from
     * returning null.
     */
    private MainActivity openMe(String user, String password) {
        MainActivity main = openMain(user, password);
        parentOfText(main.getNavigationBar(), "我的").performClick();
        waitFor("my page", () -> main.findViewById(R.id.tv_employee_name) != null);
        return main;
    }

    /**
     * The cast is unchecked. A wrong id or a view that is not a TextView fails the test with a
     * NullPointerException or ClassCastException instead of an assertion message.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsWhoIsLoggedIn() {
        MainActivity main = openMe("alice", "123456");
        assertEquals("王丽华", text(main, R.id.tv_employee_name));
        assertEquals("alice", text(main, R.id.tv_account));
        assertEquals("阳光花园一期", text(main, R.id.tv_dept_name));
        assertEquals("1-502", text(main, R.id.tv_room_number));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_employee_face)).getDrawable());
        // Clearing the preferences drops the first login so the second openMe logs in fresh as
        // another account. That account is expected to show an empty room number, not the previous
        // one.
        prefs.edit().clear().commit();
        main = openMe("bob", "654321");
        assertEquals("李建国", text(main, R.id.tv_employee_name));
        assertEquals("", text(main, R.id.tv_room_number));
    }

    @Test
    public void noticeSwitchesAreSaved() {
        MainActivity main = openMe("alice", "123456");
        main.findViewById(R.id.btn_message_post).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button voice = dialog.findViewById(R.id.btn_voice_setting);
        Button vibrate = dialog.findViewById(R.id.btn_vibrate_setting);
        // Index 2 of getCompoundDrawables is the right-hand drawable. The shadow reports which
        // resource it was created from, so each switch's state is read from its icon.
        assertEquals(R.mipmap.on, shadowOf(voice.getCompoundDrawables()[2]).getCreatedFromResId());
        voice.performClick();
        // The default passed to getBoolean is the opposite of the expected value, so the assertion
        // fails if the key was never written.
        assertFalse(prefs.getBoolean("NOTICE_VOICE_SETTING", true));
        assertEquals(R.mipmap.off, shadowOf(voice.getCompoundDrawables()[2]).getCreatedFromResId());
        // After two clicks the stored vibrate flag must read true. This checks that each click
        // writes the preference and that the second click undoes the first.
        vibrate.performClick();
        vibrate.performClick();
        assertTrue(prefs.getBoolean("NOTICE_VIBRATE_SETTING", false));
        // Reads JPush's private static builder map by reflection. The test expects that setting up
        // a fresh MainActivity leaves builder 1 with a notificationDefaults mask that lacks
        // DEFAULT_SOUND and includes DEFAULT_VIBRATE, following the saved switches.
        Map<Integer, BasicPushNotificationBuilder> builders =
                ReflectionHelpers.getStaticField(JPushInterface.class, "sBuilders");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, builders.get(1).notificationDefaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, builders.get(1).notificationDefaults & Notification.DEFAULT_VIBRATE);
        // Voice was turned off by the first click, so this click must write true again.
        voice.performClick();
        assertTrue(prefs.getBoolean("NOTICE_VOICE_SETTING", false));
    }

    /**
     * Each button press opens a new dialog, so the latest dialog is the one just shown. The helper
     * fills its three fields before pressing the positive button.
     */
    private void changePassword(MainActivity main, String old, String password, String again) {
        main.findViewById(R.id.btn_reset_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tbOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.tbPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.tbPasswordAgain)).setText(again);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordChangesAtTheServerAfterChecks() {
        MainActivity main = openMe("alice", "123456");
        // Each attempt must produce its own toast: an empty old password, an empty new password, a
        // repeat that differs, then a wrong old password that the server rejects.
        changePassword(main, "", "abc", "abc");
        waitForToast(R.string.msg_input_old_password_empty);
        changePassword(main, "123456", "", "");
        waitForToast(R.string.msg_input_password_empty);
        changePassword(main, "123456", "abc", "abd");
        waitForToast(R.string.msg_input_password_not_same);
        changePassword(main, "654321", "abc", "abc");
        waitForToast(R.string.msg_password_setting_fail);
        // The rejected attempt must leave the server's stored MD5 unchanged. Only the attempt with
        // the correct old password replaces it with the MD5 of the new one.
        assertEquals(MD5Encoder.encode("123456"), hr.passwordMd5("alice"));
        changePassword(main, "123456", "abc", "abc");
        waitForToast(R.string.msg_password_setting_success);
        assertEquals(MD5Encoder.encode("abc"), hr.passwordMd5("alice"));
    }

    @Test
    public void logOutClearsTheAccount() {
        MainActivity main = openMe("alice", "123456");
        main.findViewById(R.id.btn_login_out).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must ask the logout question before its positive button is pressed.
        assertEquals(app.getString(R.string.msg_logout_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must finish the main screen, remove HR_TOKEN from the preferences and start
        // the login screen.
        waitFor("logged out", main::isFinishing);
        assertFalse(prefs.contains("HR_TOKEN"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
