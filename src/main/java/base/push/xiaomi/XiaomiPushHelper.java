package base.push.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushHelper {
    // Placeholders: the real values come from the Xiaomi push console.
    public static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static void registerPush(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }
}
