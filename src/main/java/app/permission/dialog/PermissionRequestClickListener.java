/*
 * Starts the runtime permission request from the grant button and sets
 * PermissionDialog.permissionsGranted to true at once, before any result comes back. The confirm
 * button is enabled if batteryGranted is already set. When permissions is null or empty,
 * fallbackPermissions are requested directly; otherwise PermissionDialog.requestPermissions shows
 * an explanation first.
 */
package app.permission.dialog;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public final class PermissionRequestClickListener implements View.OnClickListener {

    public final ArrayList permissions;
    public final ArrayList fallbackPermissions;
    public final Activity activity;

    public PermissionRequestClickListener(ArrayList permissions, ArrayList fallbackPermissions, Activity activity) {
        this.permissions = permissions;
        this.fallbackPermissions = fallbackPermissions;
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        boolean useFallback = !(permissions != null && permissions.size() > 0);

        // 没有可直接说明的权限时直接申请，否则先弹出说明
        PermissionDialog.requestPermissions(useFallback ? fallbackPermissions : permissions, activity, useFallback);
        PermissionDialog.permissionsGranted = true;
        if (PermissionDialog.batteryGranted) {
            PermissionDialog.confirmButton.setEnabled(true);
            PermissionDialog.confirmButton.getBackground().setAlpha(255);
        }

    }
}
