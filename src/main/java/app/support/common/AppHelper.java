package app.support.common;

import android.app.Activity;

import com.obnoria.woodpecker.R;

import app.push.ShowDialogTask;

public class AppHelper {

    /**
     * Shows the permission hint dialog on the activity's UI thread.
     */
    public static void launch(Activity activity) {
        activity.runOnUiThread(new ShowDialogTask(activity, R.style.dialog_protocol));
    }
}
