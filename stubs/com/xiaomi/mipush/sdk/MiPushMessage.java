// Stand-in for the Xiaomi push SDK; plain, no push service.
package com.xiaomi.mipush.sdk;

import java.util.Map;

/**
 * Lacks the Xiaomi class's title, description and message id.
 */
public class MiPushMessage {
    private String content;
    private Map<String, String> extra;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> extra) { this.extra = extra; }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
