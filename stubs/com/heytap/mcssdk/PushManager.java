// Stand-in for the HeyTap (Oppo) push SDK; plain, no push service.
package com.heytap.mcssdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    public String appKey;
    public String appSecret;
    public String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        // Makes a random local registerId at once; no server registration.
        registerId = "heytap-" + UUID.randomUUID();
    }
}
