/*
 * Base activity that gives subclasses shared preferences and helpers for a progress dialog,
 * throttled toasts, and error or info dialogs. The progress and toast helpers post their work
 * through runOnUiThread, while the dialog helpers add fragments through the fragment manager.
 * Stopping the activity hides any progress dialog.
 */
package com.lannelix.facemj.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lannelix.facemj.base.view.ErrorDialogFragment;
import com.lannelix.facemj.base.view.InfoDialogFragment;

/**
 * 本类是Activity 的父类 包括进度条显示，Toast 提示，和错误信息的显示设置
 */
public abstract class BaseActivity extends Activity {

    /**
     * Only one progress dialog is tracked, and showing a new one replaces this reference after the
     * old one is hidden.
     */
    private ProgressDialog mProgressDialog;

    protected SharedPreferences mSP;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass uses the same private preferences file. It is available only after
        // super.onCreate has run.
        mSP = getSharedPreferences("face_mj", MODE_PRIVATE);
    }

    // Progress.
    protected void showProgress(int msgId) {
        showProgress(getString(msgId));
    }

    protected void showProgress(final String message) {
        // Both steps go through runOnUiThread in call order, so the old dialog is dismissed before
        // the new one replaces mProgressDialog.
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(BaseActivity.this, "",
                        message);
            }
        });
    }

    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    // Toast.
    protected void showToast(int msgId) {
        showToast(getString(msgId));
    }

    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.show(BaseActivity.this, msg);
            }
        });
    }

    // Error message
    protected void showError(final String title, boolean closeActivity) {
        // The fragment's show commits with state loss allowed, so it works after state is saved.
        // closeActivity makes the OK button finish this activity instead of just closing the
        // dialog.
        ErrorDialogFragment.newInstance(title, closeActivity).show(
                getFragmentManager(), "error");
    }

    protected void showError(int msgId) {
        showError(getString(msgId));
    }

    protected void showError(final String title) {
        showError(title, false);
    }

    // Info
    protected void showInfo(int messageId) {
        showInfo(getString(messageId));
    }

    protected void showInfo(String message) {
        InfoDialogFragment.newInstance(message).show(getFragmentManager(),
                "info");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a lingering progress dialog so it does not stay attached once the activity is
        // no longer visible.
        hideProgress();
    }

}
