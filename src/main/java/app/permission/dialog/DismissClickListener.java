/*
 * Closes the shared PermissionDialog on click, handing its activity to PermissionDialog.dismiss,
 * which posts the close to the UI thread.
 */
package app.permission.dialog;

import android.app.Activity;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final Activity activity;

    public DismissClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View it) {
        PermissionDialog.dismiss(activity);
    }
}
