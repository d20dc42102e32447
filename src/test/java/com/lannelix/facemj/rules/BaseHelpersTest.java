/*
 * Robolectric tests that drive BaseActivity's protected toast, error, info and progress helpers
 * through Host, a subclass that makes them public. setUp empties ToastManager's static sLastShown
 * map before building a fresh activity, so text remembered by an earlier test cannot hold back a
 * toast here. The helpers may post their work to the main looper, so each test idles it before
 * reading Robolectric's shadows. The error and info dialogs must come back under the tags "error"
 * and "info" after the activity is recreated, and a new progress dialog must replace the one
 * already shown.
 */
package com.lannelix.facemj.rules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lannelix.facemj.base.BaseActivity;
import com.lannelix.facemj.base.ToastManager;
import com.lannelix.facemj.base.view.ErrorDialogFragment;
import com.lannelix.facemj.base.view.InfoDialogFragment;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    /**
     * Widens each helper to public so the tests can call it; error(String) reaches the showError
     * overload that takes no close flag.
     */
    public static class Host extends BaseActivity {
        public void toast(String m) { showToast(m); }
        public void error(String t, boolean close) { showError(t, close); }
        public void error(String t) { showError(t); }
        public void info(String m) { showInfo(m); }
        public void progress(String m) { showProgress(m); }
        public void hide() { hideProgress(); }
    }

    private ActivityController<Host> controller;
    private Host host;

    @Before
    public void setUp() {
        // sLastShown is static and outlives each activity, so without this clear a toast shown by
        // an earlier test could make the first toast here be dropped.
        Map<?, ?> lastShown = ReflectionHelpers.getStaticField(ToastManager.class, "sLastShown");
        lastShown.clear();
        // setup() runs create, start and resume, so dialogs are shown over a visible activity.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so anything a helper posts has reached the
        // shadows before an assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first and fails the test unless an AlertDialog exists and is showing, so callers can
     * go straight to its title, message or buttons.
     */
    private static AlertDialog latestAlert() {
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void toastRepeatWithinWindowIsDroppedButNewTextShows() {
        host.toast("Door opened");
        idle();
        assertEquals("Door opened", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The same text again at once must not raise the count, while the different text after it
        // shows, so the drop depends on the text and not only on timing.
        host.toast("Door opened");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        host.toast("Network error");
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorWithCloseFinishesActivityOnOk() {
        host.error("Login expired", true);
        AlertDialog d = latestAlert();
        assertEquals("Login expired", shadowOf(d).getTitle().toString());
        // With close set to true, the positive button must finish the host activity.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void errorWithoutCloseOnlyDismissesDialog() {
        // The one-argument overload must only dismiss the dialog, leaving the activity running.
        host.error("Door offline");
        AlertDialog d = latestAlert();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void infoShowsMessage() {
        host.info("Password changed");
        assertEquals("Password changed", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void shownDialogsComeBackWhenTheScreenIsRebuilt() {
        host.error("Door offline");
        host.info("Password changed");
        idle();
        // recreate() destroys the activity and builds a new one; finding both fragments by tag
        // afterwards shows the helpers show them as dialog fragments that the fragment manager
        // restores.
        controller.recreate();
        idle();
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("error") instanceof ErrorDialogFragment);
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("info") instanceof InfoDialogFragment);
    }

    @Test
    public void hideProgressDismissesShownProgress() {
        host.progress("Loading");
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog);
        assertTrue(d.isShowing());
        host.hide();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void secondProgressDismissesTheFirst() {
        host.progress("Loading");
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        // The second call must dismiss the first ProgressDialog and show a new instance, not reuse
        // it.
        host.progress("Saving");
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }
}
