/*
 * Holds the Qiyu app key and secret as process-wide static fields; both stay null until something
 * assigns them.
 */
package app.calrovel.config;

public class QiyuConfig {

    public static String appKey;
    public static String appSecret;

}
