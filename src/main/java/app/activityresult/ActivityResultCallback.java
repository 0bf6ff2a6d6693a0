/*
 * Contract for receiving an activity result's request code, result code and data intent.
 */
package app.activityresult;

import android.content.Intent;

public interface ActivityResultCallback {
    void callback(int requestCode, int resultCode, Intent data);
}
