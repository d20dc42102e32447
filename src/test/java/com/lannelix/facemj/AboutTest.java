/*
 * Robolectric tests of the about screen's update check and upgrade download, built on AppTest's
 * app, waitFor and waitForToast. Each test opens the screen, waits for the new-version label, then
 * drives the upgrade dialog and checks what follows. The cases are refusal of an archive whose
 * signatures differ from the app's, an install intent for a matching archive, and a failed write
 * closing the progress dialog.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.lannelix.facemj.ui.AboutActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** About and upgrade. */
public class AboutTest extends AppTest {

    /**
     * setup() runs the full lifecycle so that the screen starts its version check; the helper then
     * waits, through waitFor, until the label shows the new-version message.
     */
    private AboutActivity openAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.tv_version_code);
        String newVersion = app.getString(R.string.msg_have_new_version);
        waitFor("new version label", () -> newVersion.contentEquals(version.getText()));
        return about;
    }

    private void upgrade(AboutActivity about) {
        about.findViewById(R.id.btn_version_upgrade).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must name the offered version before its positive button starts the download.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10001"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void upgradeRefusesAnApkNotSignedLikeTheApp() {
        // create() alone stops before the check, so the label still shows the installed version
        // name.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_version_code)).getText());
        about = openAbout();
        upgrade(about);
        waitForToast(R.string.msg_can_not_access_server);
        // A refused archive is not left on storage, and no installer is started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VendorApp/FaceMJ.apk").exists());
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void upgradeInstallsAnApkSignedLikeTheApp() {
        // The same signature is given to the installed package and to the archive at the download
        // path, so the two match.
        Signature[] ours = {new Signature("0102030405")};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        File apk = new File(Environment.getExternalStorageDirectory(), "VendorApp/FaceMJ.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = ours;
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        AboutActivity about = openAbout();
        upgrade(about);
        // Waits until an activity start is recorded before taking it.
        waitFor("install", () -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file stays on storage at the expected size.
        assertEquals(65536, apk.length());
    }

    @Test
    public void failedDownloadClosesItsProgressAndSaysSo() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        new File(storage, "VendorApp").createNewFile();   // a file where the folder goes: the write fails
        AboutActivity about = openAbout();
        upgrade(about);
        // Taken right after the click, while the download's progress dialog is the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForToast(R.string.msg_can_not_access_server);
        assertFalse(progress.isShowing());
    }

    @Test
    public void olderVersionWithATwoDigitPartIsOffered() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.10.1";
        openAbout();   // the server has 1.0.1
    }

    @Test
    public void introAndBack() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.btn_function_introduction).performClick();
        waitForToast(R.string.msg_unopen);
        about.findViewById(R.id.btn_return).performClick();
        assertTrue(about.isFinishing());
    }
}
