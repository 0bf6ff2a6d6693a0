// Stand-in for the Meizu push SDK; plain, no push service.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
    private String pushId;
    private int expireTime;

    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }
    public int getExpireTime() { return expireTime; }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + pushId + ", expireTime=" + expireTime + "}";
    }
}
