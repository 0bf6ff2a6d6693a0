// Stand-in for the Vivo push SDK; plain, no push service.
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
        regId = "vivo-" + UUID.randomUUID();
    }

    public String getRegId() {
        return regId;
    }
}
