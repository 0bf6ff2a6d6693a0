/*
 * Runnable that closes the shared dialog in ActivityLauncher.dialog if it is showing, then clears
 * the field.
 */
package app.push;

import base.util.ActivityLauncher;

/**
 * 取消弹窗的提示
 */
public final class DismissDialogTask implements Runnable {

    @Override
    public void run() {
        if (ActivityLauncher.dialog != null && ActivityLauncher.dialog.isShowing()) {
            ActivityLauncher.dialog.dismiss();
            ActivityLauncher.dialog = null;
        }
    }
}
