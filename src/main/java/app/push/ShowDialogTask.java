/*
 * Runnable that builds and shows a non-cancelable permission dialog on the given activity and
 * stores it in the shared ActivityLauncher.dialog field, which DismissDialogTask also closes and
 * clears. A one-shot Timer dismisses the dialog after 5000 ms and clears the field only if it
 * still points to that dialog.
 */
package app.push;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.AnalyticsConfig;
import com.obnoria.woodpecker.R;

import base.util.ActivityLauncher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示应用权限的弹框
 * 5s后自动消失
 */
public final class ShowDialogTask implements Runnable {

    public final Activity activity;

    public final int themeResId;

    public ShowDialogTask(Activity activity, int themeResId) {
        this.activity = activity;
        this.themeResId = themeResId;
    }

    @Override
    public void run() {
        // A finishing activity gets no dialog, and ActivityLauncher.dialog stays as it was.
        if (!activity.isFinishing()) {
            // A dialog already in the field is replaced here without being dismissed; the timer
            // started for it still closes it.
            ActivityLauncher.dialog = new Dialog(activity, themeResId);
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.activity_login_dialog_permission, null);
            ImageView permission_iv = dialogLayout.findViewById(R.id.permission_iv);
            // The permission image is visible only when the analytics channel is exactly "huawei".
            if ("huawei".equals(AnalyticsConfig.getChannel(this.activity))){
                permission_iv.setVisibility(View.VISIBLE);
            }else {
                permission_iv.setVisibility(View.GONE);
            }
            ActivityLauncher.dialog.setContentView(dialogLayout);
            // Because it is not cancelable, back presses and outside taps leave it open; only the
            // timer or DismissDialogTask close it.
            ActivityLauncher.dialog.setCancelable(false);
            if (!ActivityLauncher.dialog.isShowing()) {
                ActivityLauncher.dialog.show();
                // Each timer closes the dialog it was started for, even if a later one has
                // replaced the field, and then ends its thread.
                final Dialog dialog = ActivityLauncher.dialog;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            if (ActivityLauncher.dialog == dialog) {
                                ActivityLauncher.dialog = null;
                            }
                        }
                    }
                }, 5000);
            }
        }
    }
}
