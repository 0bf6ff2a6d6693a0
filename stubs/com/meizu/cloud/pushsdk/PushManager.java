// Stand-in for the Meizu push SDK; plain, no push service.
package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    public static String appId;
    public static String appKey;
    private static String pushId;

    public static void register(Context context, String appId, String appKey) {
        PushManager.appId = appId;
        PushManager.appKey = appKey;
        // Makes a random local pushId at once, with no server.
        pushId = "mz-" + UUID.randomUUID();
    }

    public static String getPushId(Context context) {
        return pushId;
    }
}
