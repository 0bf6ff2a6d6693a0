package base.util;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.os.PowerManager;

/**
 * Shared holders for the permission hint dialog and the screen wake-up in PushNotifier.
 */
public class ActivityLauncher {
    public static Dialog dialog;
    public static KeyguardManager keyguardManager;
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;
}
