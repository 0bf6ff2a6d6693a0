package app.support.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class ActivityLauncher {

    /**
     * Starts the named component. A component that is not installed throws
     * ActivityNotFoundException, so callers can try the next one.
     */
    public static void start(String packageName, String className, Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        activity.startActivity(intent);
    }
}
