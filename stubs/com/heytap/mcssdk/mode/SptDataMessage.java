// Stand-in for the HeyTap (Oppo) push SDK; plain, no push service.
package com.heytap.mcssdk.mode;

public class SptDataMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
