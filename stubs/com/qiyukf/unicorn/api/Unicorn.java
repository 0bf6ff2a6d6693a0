// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    public static Context context;
    public static String appKey;
    public static String appSecret;
    public static YSFOptions options;
    public static UnicornImageLoader imageLoader;

    /**
     * Only stores the arguments in public statics; no SDK starts.
     */
    public static void init(Context context, String appKey, String appSecret, YSFOptions options,
            UnicornImageLoader imageLoader) {
        Unicorn.context = context;
        Unicorn.appKey = appKey;
        Unicorn.appSecret = appSecret;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
    }
}
