/*
 * Asks the system to exempt this app from battery optimizations when clicked, then updates the
 * shared PermissionDialog state.
 */
package app.permission.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class BatteryOptimizeClickListener implements View.OnClickListener {

    public final Activity activity;

    public BatteryOptimizeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        try {
            // BATTERY_REQUEST_CODE lets PermissionDialog.onActivityResult recognize the result.
            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, PermissionDialog.BATTERY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set right after the request is started, whatever the user answers; the confirm button
        // becomes usable only once permissionsGranted is also true.
        PermissionDialog.batteryGranted = true;
        if (PermissionDialog.permissionsGranted) {
            PermissionDialog.confirmButton.setEnabled(true);
            PermissionDialog.confirmButton.getBackground().setAlpha(255);
        }

    }
}
