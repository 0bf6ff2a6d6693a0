/*
 * Implements the Huawei push token callback with empty bodies, so the token result code is
 * received and nothing is done with it.
 */
package app.bridge;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.obnoria.woodpecker.MainActivity;

public class HuaweiTokenHandler implements GetTokenHandler {
    public HuaweiTokenHandler(MainActivity activity) {
    }

    @Override
    public void onResult(int i) {
    }
}
