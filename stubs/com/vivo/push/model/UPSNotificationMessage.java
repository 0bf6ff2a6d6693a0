// Stand-in for the Vivo push SDK; plain, no push service.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() {
        return "UPSNotificationMessage{content=" + content + "}";
    }
}
