/*
 * Handles the confirm button: closes the shared PermissionDialog, then sends FINISH_PERMISSION
 * with a null payload through WPToolsModule.sendMsgToRN, the same message checkPermissions sends
 * when no dialog is needed.
 */
package app.permission.dialog;

import android.app.Activity;
import android.view.View;

import com.obnoria.woodpecker.js.WPToolsModule;

public final class FinishClickListener implements View.OnClickListener {

    public final Activity activity;


    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        PermissionDialog.dismiss(activity);
        WPToolsModule.sendMsgToRN("FINISH_PERMISSION", null);
    }
}
