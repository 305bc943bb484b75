/*
 * Wraps a runtime permission request with callbacks: requestPermissions runs onGranted at once
 * when every permission is already held, and otherwise asks the system using requestCode. The host
 * Activity or Fragment receives the result and must pass its grantResults to
 * onRequestPermissionsResult, or to its aliases handleResult and onResult, which then runs
 * onGranted or onDenied. Both callbacks default to a no-op, so the setters should be called before
 * requesting.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionRequest {
    private static final Runnable EMPTY_ACTION = () -> {
    };

    private Runnable onGranted = EMPTY_ACTION;
    private Runnable onDenied = EMPTY_ACTION;
    private int requestCode = 1;

    public PermissionRequest() {
    }

    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequest requestPermissions(Activity activity, String... permissions) {
        int result = 0;
        for (String permission : permissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all
            // are granted; an empty permission list also sums to 0 and runs onGranted.
            result += ContextCompat.checkSelfPermission(activity, permission);
        }

        if (result == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        return this;
    }

    public PermissionRequest requestPermissions(Fragment fragment, String... permissions) {
        int result = 0;
        for (String permission : permissions) {
            result += ContextCompat.checkSelfPermission(fragment.requireContext(), permission);
        }

        if (result == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }

        return this;
    }

    public void onRequestPermissionsResult(int[] grantResults) {
        boolean result = true;
        for (int grantResult : grantResults) {
            result = result && grantResult == PackageManager.PERMISSION_GRANTED;
        }

        // An empty array, which the platform delivers when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && result) {
            onGranted.run();
        } else {
            onDenied.run();
        }
    }

    public void setOnDenied(Runnable onDenied) {
        this.onDenied = onDenied;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setOnGranted(Runnable onGranted) {
        this.onGranted = onGranted;
    }

    public PermissionRequest request(Activity activity, String... permissions) {
        return requestPermissions(activity, permissions);
    }

    public void handleResult(int[] grantResults) {
        onRequestPermissionsResult(grantResults);
    }

    public void onResult(int[] grantResults) {
        onRequestPermissionsResult(grantResults);
    }
}
