// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class SessionWrapper {
    /** True when the running process carries the package name, i.e. it is not a ":sub" process. */
    public static boolean isMainProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (int i = 0; procs != null && i < procs.size(); i++) {
            if (procs.get(i).pid == Process.myPid()) {
                return context.getPackageName().equals(procs.get(i).processName);
            }
        }
        return false;
    }
}
