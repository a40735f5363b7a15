// Stand-in for nopermission's PermissionHelper (ru.alexbykov.nopermission): asks for a permission and runs the answer.
package ru.alexbykov.nopermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    private static final int REQUEST_CODE = 0x7e1;

    private final Activity activity;
    private final Fragment fragment;
    private String permission;
    private Runnable onGranted;
    private Runnable onDenied;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * The permission to ask for.
     */
    public PermissionHelper check(String permission) {
        this.permission = permission;
        return this;
    }

    /**
     * Runs when the permission is held or granted.
     */
    public PermissionHelper onSuccess(Runnable onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    /**
     * Runs when the permission is refused.
     */
    public PermissionHelper onDenied(Runnable onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    /**
     * Runs the granted action at once if the permission is held, otherwise asks the user.
     */
    public void run() {
        Context context = activity != null ? activity : fragment.getActivity();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            if (onGranted != null) onGranted.run();
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        } else {
            fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    /**
     * To be called from the host's onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Runnable action = granted ? onGranted : onDenied;
        if (action != null) action.run();
    }

    /**
     * Drops the pending actions when the host goes away.
     */
    public void unsubscribe() {
        onGranted = null;
        onDenied = null;
    }
}
