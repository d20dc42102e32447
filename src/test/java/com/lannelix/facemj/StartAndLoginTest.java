/*
 * Checks app start and the login screen. It covers which push SDK the application starts for a
 * given manufacturer, and what a successful login stores in preferences, in app files and at the
 * server. It also checks which toast each refused or failed login shows, and that a saved login
 * skips the screen. SDK state is cleared and read through private static fields by reflection, and
 * logins run against the HR server's accounts.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import com.huawei.android.hms.agent.HMSAgent;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** App start, log in. */
public class StartAndLoginTest extends AppTest {

    /**
     * Clears the static field each of the three SDKs sets when started, reruns the application's
     * onCreate under the given manufacturer, and returns the requested field. Each call therefore
     * sees only what this run started.
     */
    private Object started(Class<?> sdk, String field, String manufacturer) {
        ReflectionHelpers.setStaticField(JPushInterface.class, "sContext", null);
        ReflectionHelpers.setStaticField(MiPushClient.class, "sAppId", null);
        ReflectionHelpers.setStaticField(HMSAgent.class, "sApplication", null);
        ShadowBuild.setManufacturer(manufacturer);
        app.onCreate();
        return ReflectionHelpers.getStaticField(sdk, field);
    }

    @Test
    public void appStartsOnePushServiceByManufacturer() {
        // HUAWEI starts HMS, Xiaomi starts Mi Push, and the third manufacturer starts JPush. Each
        // assertNull shows that the SDK checked next to it stayed unstarted in that run.
        assertSame(app, started(HMSAgent.class, "sApplication", "HUAWEI"));
        assertNull(ReflectionHelpers.getStaticField(JPushInterface.class, "sContext"));
        assertEquals("YOUR_XM_APP_ID", started(MiPushClient.class, "sAppId", "Xiaomi"));
        assertNull(ReflectionHelpers.getStaticField(HMSAgent.class, "sApplication"));
        assertSame(app, started(JPushInterface.class, "sContext", "samsung"));
        assertNull(ReflectionHelpers.getStaticField(MiPushClient.class, "sAppId"));
    }

    @Test
    public void personLogsIn() {
        // The device id comes from Settings.Secure ANDROID_ID. Login must save it locally and bind
        // it to the account at the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        Intent main = logIn("alice", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(prefs.getString("HR_TOKEN", "").isEmpty());
        assertEquals(8, prefs.getInt("ACCOUNT_CODE", 0));
        assertEquals("王丽华", prefs.getString("EMPLOYEE_NAME", ""));
        assertEquals("1-502", prefs.getString("ROOM_NUMBER", ""));
        assertEquals("阳光花园一期", prefs.getString("DEPT_NAME", ""));
        assertEquals(1, prefs.getInt("LOGIN_STATUS", 0));
        // The saved password must equal the MD5 held by the server, not the typed text.
        assertEquals(hr.passwordMd5("alice"), prefs.getString("USER_PASSWORD", ""));
        // After login a non-empty file named E1001.jpg must exist in the app's files.
        assertTrue(app.getFileStreamPath("E1001.jpg").length() > 0);
        assertEquals("phone-1", prefs.getString("DEVICE_ID", ""));
        assertEquals("phone-1", hr.deviceBinding("alice").get("DeviceID"));
    }

    @Test
    public void operatorLogsInWithoutRoom() {
        logIn("bob", "654321");
        assertEquals("李建国", prefs.getString("EMPLOYEE_NAME", ""));
        assertEquals(4, prefs.getInt("ACCOUNT_CODE", 0));
        // This account has no room, so ROOM_NUMBER must not be written at all, while the device is
        // still bound at the server.
        assertFalse(prefs.contains("ROOM_NUMBER"));
        assertTrue(hr.deviceBinding("bob") != null);
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndAccountWithoutEmployee() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_user_name);
        EditText password = login.findViewById(R.id.et_user_password);
        login.findViewById(R.id.btn_user_login).performClick();
        waitForToast(R.string.msg_user_name_is_null);
        // The padded name must be trimmed back into the field, as the assertion after the password
        // toast shows.
        name.setText(" alice ");
        login.findViewById(R.id.btn_user_login).performClick();
        waitForToast(R.string.msg_user_password_is_null);
        assertEquals("alice", name.getText().toString());
        password.setText("wrong");
        login.findViewById(R.id.btn_user_login).performClick();
        waitForToast(R.string.msg_user_password_is_error);
        assertFalse(login.isFinishing());
        assertEquals(0, prefs.getInt("LOGIN_STATUS", 0));
        // The guest login must get the generic login-fail toast, not the wrong-password one, and
        // must leave LOGIN_STATUS unset.
        name.setText("guest");
        password.setText("888888");
        login.findViewById(R.id.btn_user_login).performClick();
        waitForToast(R.string.msg_login_fail);
        assertFalse(login.isFinishing());
        assertEquals(0, prefs.getInt("LOGIN_STATUS", 0));
    }

    @Test
    public void loginWithTheServerDownSaysSo() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("alice");
        ((EditText) login.findViewById(R.id.et_user_password)).setText("123456");
        // The server goes down only after the fields are filled, so the failure comes from the
        // login request itself.
        hr.down(true);
        try {
            login.findViewById(R.id.btn_user_login).performClick();
            waitForToast(R.string.msg_network_exception);
        } finally {
            hr.down(false);
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedLoginOpensMainScreenAtOnce() {
        // LOGIN_STATUS 1 together with AUTO_LOGIN true must make the login screen finish during
        // setup and start the main screen without any click.
        prefs.edit().putInt("LOGIN_STATUS", 1).putBoolean("AUTO_LOGIN", true).commit();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
