// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    boolean enabled;
    String descr;
    byte[] ext;
    AndroidSettings android;
    IOSSettings ios;

    public void setEnabled(boolean on) { enabled = on; }
    public void setDescr(String s) { descr = s; }
    public void setExt(byte[] b) { ext = b; }
    public void setAndroidSettings(AndroidSettings s) { android = s; }
    public void setIosSettings(IOSSettings s) { ios = s; }

    public enum NotifyMode { Normal, Custom }

    public static class AndroidSettings {
        NotifyMode mode;
        String title;

        public void setNotifyMode(NotifyMode m) { mode = m; }
        public void setTitle(String s) { title = s; }
    }

    public static class IOSSettings {
        boolean badge;

        public void setBadgeEnabled(boolean on) { badge = on; }
    }
}
