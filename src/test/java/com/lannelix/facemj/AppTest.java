/*
 * Base class for the app tests. Before each test it starts and resets the HR and signalling
 * servers, clears the app's face_mj preferences, the static terminal list and ToastManager's
 * record, and makes every media source report a 500 ms length with no preparation delay.
 * Subclasses drive real activities through Robolectric. They use waitFor, which alternates idling
 * the main looper with short sleeps, to wait for results the app produces on other threads. logIn
 * and openMain chain these steps into the usual start of a test, and parentOfText finds clickable
 * items by their label.
 */
package com.lannelix.facemj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facemj.base.ToastManager;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HrServer;
import standin.SignalServer;
import standin.StandInRunner;

/** The app against the server stand-ins, as a user drives it. */
@RunWith(StandInRunner.class)
public abstract class AppTest {
    protected HrServer hr;
    protected SignalServer signal;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() {
        hr = HrServer.start();
        hr.reset();
        signal = SignalServer.start();
        signal.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        // mTerminalList is static, so without this clear it would carry terminals from one test
        // into the next.
        MainActivity.mTerminalList.clear();
        // Empties ToastManager's private static sLastShown map by reflection, so entries from an
        // earlier test cannot carry over.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ToastManager.class, "sLastShown").clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Runs the main looper until the condition holds, while the app's threads go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is ten seconds. The condition is checked right after each idle, and the clock
        // only after a failed check, so a condition that has just become true still passes even
        // past the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms sleep lets the app's other threads make progress before the looper is
                // idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForToast(int resId) {
        String text = app.getString(resId);
        // Only the latest toast is compared. An earlier matching toast does not count once a
        // different one has replaced it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the login screen and returns the intent it started (MainActivity). */
    protected Intent logIn(String user, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_user_password)).setText(password);
        login.findViewById(R.id.btn_user_login).performClick();
        // The login screen finishes only when login succeeds. A refused login makes this wait fail
        // after ten seconds.
        waitFor("login", login::isFinishing);
        // getNextStartedActivity removes the recorded intent, so the caller receives it once.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in and opens the main screen, once its terminal menu is built. */
    protected MainActivity openMain(String user, String password) {
        Intent intent = logIn(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The menu layout is added only after the terminal data arrives, so menu returns null
        // until then.
        waitFor("terminal menu", () -> menu(main) != null);
        return main;
    }

    protected static LinearLayout menu(MainActivity main) {
        return main.getNavigationBar().getAddViewLayout().findViewById(R.id.icon_group);
    }

    /** The menu item of a terminal, by its name. */
    protected static View menuItem(MainActivity main, String name) {
        return parentOfText(menu(main), name);
    }

    /** The view whose child TextView shows the text (a tab, a menu item). */
    protected static View parentOfText(View view, String text) {
        // Searches depth-first in child order and returns the parent of the first TextView whose
        // text matches. A match at the root returns the root's own parent. With no match the
        // result is null, and callers that click it fail with a NullPointerException.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = parentOfText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
