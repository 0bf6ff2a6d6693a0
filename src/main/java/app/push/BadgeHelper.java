/*
 * Sends the launcher badge broadcast with the count, this package's name and MainActivity's class
 * name, so the count attaches to that component's icon.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.obnoria.woodpecker.MainActivity;

/**
 * Shows the unread count on the launcher icon through the launcher badge broadcast.
 */
public class BadgeHelper {

    public static void setBadgeCount(Context context, int count, Notification notification) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        context.sendBroadcast(intent);
    }

    /**
     * Clearing the badge sends a broadcast whose count is 0.
     */
    public static void resetBadge(Context context) {
        setBadgeCount(context, 0, null);
    }
}
