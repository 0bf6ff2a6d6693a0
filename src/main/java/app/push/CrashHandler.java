/*
 * Becomes the process's default uncaught-exception handler when init runs, keeping whichever
 * handler was default before so that crashes are forwarded to it. If there was no earlier handler,
 * the process is killed.
 */
package app.push;

import android.content.Context;

/**
 * 未捕获异常处理：交给原来的默认处理器，没有时结束当前进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, but it has no effect until init runs. Init is meant to run once, because a
     * second call would capture this instance as its own defaultHandler.
     */
    public static CrashHandler instance = new CrashHandler();

    public Thread.UncaughtExceptionHandler defaultHandler;// 原来的默认UncaughtException处理器

    //获取单例
    public static CrashHandler getInstance() {
        return instance;
    }

    //当UncaughtException发生时会转入该函数来处理
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //初始化
    public void init(Context context) {
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
