// Stand-in for the Xiaomi push SDK; plain, no push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    public static String appId;
    public static String appKey;
    public static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        regId = "mi-" + UUID.randomUUID();
    }
}
