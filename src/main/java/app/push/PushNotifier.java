/*
 * Turns an incoming push payload into a local notification while the app is in the background.
 * handlePush parses the JSON in the "ext" entry and acts only when IsPush is true. It then picks
 * the title and text, vibrates, wakes a locked screen through wakeUpScreen, posts the notification
 * on one fixed channel with one fixed id, and raises the launcher badge through BadgeHelper using
 * the shared pushCount. The screen-wake step keeps its keyguard manager, power manager and wake
 * lock in static fields of ActivityLauncher.
 */
package app.push;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.R;
import com.obnoria.woodpecker.receiver.NotificationClickReceiver;

import base.util.ActivityLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 处理推送消息
 */
public class PushNotifier {

    /**
     * Counts notifications posted by handlePush since the class was loaded; it is incremented
     * before each badge update, and nothing in this class lowers it.
     */
    public static int pushCount = 0;

    public static void handlePush(Map<String, Object> data, Context applicationContext) {
        // While ForegroundTracker reports the foreground, nothing happens: no vibration, no
        // notification and no badge change.
        if (ForegroundTracker.instance.inForeground) {
            return;
        }

        // The ext value must be a String holding a JSON object; the same string is later handed
        // unchanged to the click receiver as an intent extra.
        String ext = (String) data.get("ext");
        try {
            JSONObject jsonObject = new JSONObject(ext);
            // getBoolean, getString and getInt throw JSONException when a key is missing or has
            // the wrong type, so such a payload goes straight to the catch below with nothing
            // shown.
            Boolean isPush = jsonObject.getBoolean("IsPush");
            if (isPush) {
                String toName = jsonObject.getString("FromName");
                if (toName.equals("admin") || TextUtils.isEmpty(toName)) {
                    //pass
                }

                String msg = jsonObject.getString("MsgDesc");
                String newMsg = jsonObject.getString("Title");
                int msgKind = jsonObject.getInt("Kind");
                // Kind 1 and 2 replace the MsgDesc text with a fixed placeholder label; 0 and any
                // other value keep MsgDesc as the body.
                switch (msgKind) {
                    case 0:
                        break;
                    case 1:
                        //图片
                        msg = "[图片]";
                        break;
                    case 2:
                        //语音
                        msg = "[语音]";
                        break;
                    default:
                        break;
                }

                // This 500 ms vibration runs directly, separate from the channel's vibration
                // settings, before anything is posted.
                Vibrator vibrator = (Vibrator) MainApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                wakeUpScreen();


                NotificationManager mNotificationManager =
                        (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                //新版本消息通道
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id must match channelId used for the builder below, or the
                    // notification would target a channel that was never created.
                    NotificationChannel mChannel = new NotificationChannel("woodpecker_push_id",
                            "woodpecker_push_name", NotificationManager.IMPORTANCE_DEFAULT);

                    mChannel.canBypassDnd();//可否绕过，请勿打扰模式
                    mChannel.enableLights(true);//闪光
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);//重要性
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示
                    mChannel.setLightColor(Color.RED);//指示灯
                    mChannel.canShowBadge();//桌面launcher消息角标
                    mChannel.enableVibration(true);//振动
                    mChannel.getAudioAttributes();//获取系统通知响铃声音配置
                    mChannel.getGroup();//获取通知渠道组
                    mChannel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
                    mChannel.setVibrationPattern(new long[]{100, 100, 200});//设置震动模式
                    mChannel.shouldShowLights();//是否会闪光
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationManager.createNotificationChannel(mChannel);
                    }

                }
                //唯一的通知通道的id
                String channelId = "woodpecker_push_id";
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext, channelId);

                Intent intent = new Intent(applicationContext, NotificationClickReceiver.class);
                intent.putExtra("ext", ext);
                intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);

                int notifyID = (int) SystemClock.currentThreadTimeMillis();

                // A data URI unique per millisecond makes each intent distinct under
                // Intent.filterEquals, so FLAG_UPDATE_CURRENT does not overwrite the ext extra of
                // a PendingIntent still held by an earlier notification.
                intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                PendingIntent mPendingIntent = PendingIntent.getBroadcast(applicationContext, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentTitle(newMsg)
                        .setContentText(msg)
                        .setContentIntent(mPendingIntent)
                        .setTicker(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                long when = System.currentTimeMillis();
                mBuilder.setWhen(when).setDefaults(Notification.DEFAULT_ALL);
                //设置图标
                mBuilder.setSmallIcon(R.drawable.ic_launcher);

                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // 发送该通知
                mNotificationManager.notify(1, notification);
                // Because notify above always uses id 1, each push replaces the previous
                // notification. An existing badge is reset before the new count is set: the first
                // push sets 1 without a reset, and the second resets and sets 2.
                if (pushCount > 0) {
                    BadgeHelper.resetBadge(applicationContext);
                }
                Log.e("pushCount", "PushNotify: " + pushCount);
                BadgeHelper.setBadgeCount(applicationContext, ++pushCount, notification);

            }
        } catch (JSONException e) {
            // Every JSON read happens before the vibration, so a parse failure skips vibration,
            // notification and badge alike.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the keyguard is restricting input. In that case it disables the
     * keyguard, turns the screen on with a wake lock, and then restores the keyguard.
     */
    public static void wakeUpScreen() {
        //唤醒屏幕,然后恢复键盘锁
        //获取唤醒锁,新建一个唤醒模式为SCREEN_DIM_WAKE_LOCK的唤醒锁
        //判断是否锁屏
        KeyguardManager km = (KeyguardManager) MainApplication.appContext.
                getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLock = km.inKeyguardRestrictedInputMode();
        if (isLock) {
            //获取系统服务
            ActivityLauncher.keyguardManager = (KeyguardManager) MainApplication.appContext.getSystemService(Context.KEYGUARD_SERVICE);
            //得到键盘锁并解锁
            KeyguardManager.KeyguardLock keyguardLock = ActivityLauncher.keyguardManager.newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();
            // The wake lock is created once and kept in ActivityLauncher.wakeLock, so later calls
            // reuse the same lock.
            if (ActivityLauncher.wakeLock == null) {
                ActivityLauncher.powerManager = (PowerManager) MainApplication.appContext.getSystemService(Context.POWER_SERVICE);
                ActivityLauncher.wakeLock = ActivityLauncher.powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            }
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; releasing straight away
            // leaves the screen to its normal timeout instead of holding it on.
            ActivityLauncher.wakeLock.acquire();
            //使用完后释放喚醒鎖
            ActivityLauncher.wakeLock.release();
            // Re-enabled once the screen is woken, so the lock screen stays in force.
            keyguardLock.reenableKeyguard();
        }
    }

}
