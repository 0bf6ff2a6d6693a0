// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.utils;

import android.os.Build;

/** Device maker checks against Build.BRAND or Build.MANUFACTURER, ignoring case. */
public class IMFunc {
    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandXiaoMi() { return is("xiaomi"); }
    public static boolean isBrandHuawei() { return is("huawei"); }
    public static boolean isBrandMeizu() { return is("meizu"); }
    public static boolean isBrandOppo() { return is("oppo"); }
    public static boolean isBrandVivo() { return is("vivo"); }
}
