/*
 * Runtime permission helper for the app's screens. checkPermissions asks the system only for the
 * permissions not yet held and stores the callback. onRequestPermissionsResult hands the answer to
 * that callback and clears it, so each callback fires once. When every permission is already held,
 * onGranted runs at once without a system prompt. toAppDetailSetting opens the app's settings page
 * for permissions the system no longer prompts for.
 */
package net.jalvinex.wansviewplus.main.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome once: granted when all are, else denied,
 * permanently when the system will not ask again.
 */
public class PermissionBaseActivity extends BaseAppActivity {
    /**
     * Request code that separates this helper's results from other permission requests of the
     * screen.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied(boolean permanentlyDenied);
    }

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Only one callback is held; a second request made before the answer replaces the first
        // callback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        // An empty result array counts as not granted, so onDenied(false) runs.
        boolean granted = grantResults.length > 0;
        boolean permanentlyDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A refused permission with no rationale to show means the system will not prompt
                // again; one such permission makes the whole result permanent.
                permanentlyDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied(permanentlyDenied);
        }
    }

    /** Opens the system settings page of this app, where permissions can be granted by hand. */
    public void toAppDetailSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
