/*
 * Checks a set of runtime permissions and calls back at once. It calls onPermissionAllGranted when
 * none is missing; otherwise it requests the missing ones and calls onPermissionDeny with exactly
 * those.
 */
package com.lannelix.facemj.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions; missing ones are requested and reported as denied at once, since the
 * caller does not wait for the user's answer.
 */
public class PermissionChecker {

    /**
     * The request code that the activity's onRequestPermissionsResult receives for these requests.
     */
    public static final int REQUEST_PERMISSIONS = 1;

    public void verifyPermissions(Activity activity, String[] permissions, VerifyPermissionsCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array counts as all granted.
        if (missing.isEmpty()) {
            callback.onPermissionAllGranted();
            return;
        }
        String[] denied = missing.toArray(new String[missing.size()]);
        ActivityCompat.requestPermissions(activity, denied, REQUEST_PERMISSIONS);
        callback.onPermissionDeny(denied);
    }

    public interface VerifyPermissionsCallback {
        void onPermissionAllGranted();

        void onPermissionDeny(String[] permissions);
    }
}
