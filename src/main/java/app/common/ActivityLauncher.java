package app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the result map that every bridge call hands back to JS as JSON.
 */
public class ActivityLauncher {

    /**
     * A new mutable map holding code, msg and, when given, data; callers may add their own keys.
     */
    public static Map<String, Object> buildResult(Map data, int code, String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }
}
