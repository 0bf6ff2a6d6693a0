/*
 * Tracks whether the app is in the foreground from Activity pause and resume callbacks. The switch
 * to background is delayed 500 ms, so moving between Activities, where one pauses and the next
 * resumes, does not count as leaving. The single static instance is registered on the Application,
 * and ImMessageHelper reads its inForeground flag.
 */
package app.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * 当应用切到后台的时候， 程序会调用 onActivityPaused
 * 当应用切到前台的时候， 程序会调用 onActivityResumed
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static ForegroundTracker instance = new ForegroundTracker();
    public static String TAG = ForegroundTracker.class.getSimpleName();
    /**
     * Handler() binds to the Looper of the thread that loads this class, so that thread must have
     * one, normally the main thread; the check runnable also runs there.
     */
    public Handler handler = new Handler();
    public Runnable checkRunnable;

    /**
     * Starts false, so the app counts as background until the first Activity resumes.
     */
    public boolean inForeground = false;
    public boolean paused = true;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Removing the earlier check leaves at most one pending check, so only the latest pause
        // decides.
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
        // 500ms 后仍处于暂停状态则视为进入后台
        handler.postDelayed(checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: Activity A pauses and B resumes 100 ms later, which clears paused and
                // removes this check, so inForeground stays true. If nothing resumes within 500
                // ms, both flags still hold and inForeground drops to false.
                if (inForeground && paused) {
                    inForeground = false;
                    Log.i(TAG, "went background");
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        inForeground = true;
        // Cancelling the pending check here stops a quick pause and resume pair from marking the
        // app as backgrounded.
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
