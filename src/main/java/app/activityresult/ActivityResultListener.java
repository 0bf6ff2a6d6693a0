/*
 * Passes activity results from a React Native context on to one ActivityResultCallback. The
 * constructor registers the listener with the context, and both onActivityResult overloads forward
 * the same three values to the callback.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;

public class ActivityResultListener extends BaseActivityEventListener {

    public ActivityResultCallback callback;

    public ActivityResultListener(ReactApplicationContext context,
                                  ActivityResultCallback callback) {
        context.addActivityEventListener(this);
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callback.callback(requestCode, resultCode, data);
    }

    /**
     * The Activity argument is dropped, so the callback cannot tell which activity produced the
     * result.
     */
    @Override
    public void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data) {
        this.callback.callback(requestCode, resultCode, data);
    }
}
