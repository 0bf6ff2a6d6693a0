/*
 * Downloads an update APK over HTTP on a background thread, reports progress to the React Native
 * side and to a notification, and then opens the system installer. onStartCommand reads the url
 * and new_code extras and the stored isDown, isInstall and saveFileName preferences. From these it
 * either installs an earlier finished download or calls startDownload. startDownload prepares the
 * notification and runs downloadTask on a new thread. downloadTask calls initSaveFile to choose
 * the file path, streams the bytes, and posts messages 0 to 3 to progressHandler, which updates
 * the UI state and starts the install.
 */
package com.obnoria.woodpecker.upgrade;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.R;
import com.obnoria.woodpecker.js.WPToolsModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

    /**
     * Holds isDown, isInstall and saveFileName across service runs, so a finished download can be
     * installed later without fetching it again.
     */
    public SharedPreferences preferences;

    public String downloadUrl;

    public String saveFilePath;

    /**
     * Static, so it is shared by every instance; initSaveFile sets it and downloadTask creates the
     * directory if it is missing.
     */
    public static String downloadDir;

    /**
     * Set from the new_code extra; initSaveFile rewrites it in place, replacing dots with
     * underscores, so "1.2.3" becomes "1_2_3".
     */
    public static String newCode;

    /**
     * Whole percent from 0 to 100, written by the download thread.
     */
    public int progress;

    public NotificationCompat.Builder notificationBuilder;

    public NotificationManager notificationManager;

    /**
     * Assigned in onStartCommand or downloadTask; handler case 2 reads it to install.
     */
    public File apkFile;

    public Thread downloadThread;

    public DownloadService() {
        // Uses the application context because a service's own base context is not yet attached
        // while its constructor runs.
        preferences = MainApplication.appContext.getSharedPreferences("woodpecker", MODE_PRIVATE);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the service, so the
     * download thread hands UI work over here; what is 0 means start, 1 progress (arg1), 2 done, 3
     * failure.
     */
    public Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    WPToolsModule.sendMsgToRN("LOAD_PROGRESS", 0);
                    break;
                case 1:
                    int progress = msg.arg1;
                    WPToolsModule.sendMsgToRN("LOAD_PROGRESS", progress);
                    // Text and bar both use the 0–100 percent carried in arg1.
                    notificationBuilder.setContentText(getString(R.string.update_settings_downloading, progress));
                    notificationBuilder.setProgress(100, progress, false);

                    Intent intent = new Intent();
                    // FLAG_CANCEL_CURRENT cancels the pending intent made on the previous update
                    // before creating this one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    notificationBuilder.setContentIntent(pendingIntent);
                    // Id 0 is reused, so each update replaces one notification; cases 2 and 3
                    // cancel that same id.
                    notificationManager.notify(0, notificationBuilder.build());
                    break;
                case 2:
                    // 1000 rather than a percent tells the React Native side the download
                    // finished; -1 in case 3 signals failure.
                    WPToolsModule.sendMsgToRN("LOAD_PROGRESS", 1000);
                    Toast.makeText(MainApplication.appContext, "\u4e0b\u8f7d\u5b8c\u6bd5", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so isDown is stored before the installer is
                    // launched.
                    preferences.edit().putBoolean("isDown", true).commit();
                    installApk(apkFile);
                    notificationManager.cancel(0);
                    break;
                case 3:
                    WPToolsModule.sendMsgToRN("LOAD_PROGRESS", -1);
                    notificationManager.cancel(0);
                    break;
            }
        }
    };

    public Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;

            try {

                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");

                conn.setDoOutput(false);
                // Connect and read timeouts are 60000 ms each.
                conn.setConnectTimeout(1000 * 60);
                conn.setReadTimeout(1000 * 60);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.connect();

                // getContentLength gives -1 when the server sends no length or it exceeds the int
                // range.
                long length = conn.getContentLength();

                // Must run before downloadDir and saveFilePath are read below, since it sets both.
                initSaveFile(DownloadService.this, length);
                long downloadSize = 0;

                is = conn.getInputStream();
                File file = new File(downloadDir);
                if (!file.exists()) {
                    // mkdir creates only the last path level.
                    file.mkdir();
                }

                apkFile = new File(saveFilePath);

                fos = new FileOutputStream(apkFile);

                byte data[] = new byte[1024];
                int len;
                int tempProgress = 0;
                progressHandler.sendEmptyMessage(0);
                while (true) {
                    len = is.read(data);
                    downloadSize += len;
                    // Without a content length (-1) the progress stays 0.
                    progress = length > 0 ? (int) (downloadSize * 100 / length) : 0;

                    // Example: with length 2000, after 1000 bytes progress is 50; a message goes
                    // out only when the value changes and is a multiple of 5, which limits
                    // notification updates.
                    if (progress != tempProgress && (progress % 5 == 0)) {
                        progressHandler.obtainMessage(1, progress, 0).sendToTarget();
                    }

                    tempProgress = progress;

                    // read returns -1 at end of stream, which ends the loop and posts message 2.
                    if (len > 0) {
                        fos.write(data, 0, len);
                    } else {
                        progressHandler.sendEmptyMessage(2);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a malformed URL or a failed write, posts message 3.
                progressHandler.sendEmptyMessage(3);
                Log.e("DownloadService", "download apk file error" + JSON.toJSONString(e));
            } finally {
                // Close failures are ignored so that both streams are always attempted.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    public final void startDownload() {

        // The manager and builder must exist before the thread starts, because handler case 1 uses
        // them.
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("woodpecker", "woodpecker_id_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.canBypassDnd();//可否绕过，请勿打扰模式
            notificationChannel.enableLights(true);//闪光
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
            notificationChannel.setLightColor(Color.RED);//指定闪光是的灯光颜色
            notificationChannel.canShowBadge();//桌面launcher消息角标
            notificationChannel.enableVibration(false);//是否允许震动
            notificationChannel.getGroup();//获取通知渠道组
            notificationChannel.setSound(null, null);//关闭铃声
            // Set before createNotificationChannel, so the channel is registered with LOW
            // importance rather than the DEFAULT passed to its constructor.
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The id "woodpecker" matches the channel created above.
        notificationBuilder = new NotificationCompat.Builder(this, "woodpecker");
        String appName = getString(this.getApplicationInfo().labelRes);
        int icon = this.getApplicationInfo().icon;

        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setSmallIcon(icon);
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Chooses the external update directory when its free space exceeds length, otherwise the
     * internal files directory. Example: 4096-byte blocks × 1000 available gives 4,096,000 bytes,
     * so a 5,000,000-byte APK goes internal. With length -1, any free space passes the check.
     */
    public static void initSaveFile(DownloadService service, long length) {

        String updateDirectory = service.getUpdateDirectory();
        if (updateDirectory != null) {
            File file;
            // On Android 10 and later, the space check uses the app's own external Downloads
            // directory, which is the parent of the update directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else {
                file = Environment.getExternalStorageDirectory();
            }
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long usefulBlock = statFs.getAvailableBlocks();
            long storageSize = blockSize * usefulBlock;
            if (storageSize > length) {
                //空间足够，存储到外部存储
                downloadDir = service.getUpdateDirectory();
                new File(downloadDir).mkdirs();
            } else {
                //使用全局内置路径
                downloadDir = service.getInternalDirPath();
            }
        } else {
            //使用全局内置路径
            downloadDir = service.getInternalDirPath();
        }

        newCode = newCode.replace(".", "_");
        // For example, newCode "1_2_3" gives downloadDir + "/update_woodpecker1_2_3.apk".
        service.saveFilePath = downloadDir + "/update_woodpecker" + newCode + ".apk";
        // Persisted so that a later onStartCommand can find the file.
        service.preferences.edit().putString("saveFileName", service.saveFilePath).commit();
    }


    /**
     * Returns null when external storage is not mounted, which makes initSaveFile fall back to the
     * internal path.
     */
    public final String getUpdateDirectory() {
        String absolutePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File downExternalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                absolutePath = downExternalFilesDir.getAbsolutePath() + File.separator + "updateGoatNew";
            } else {
                File downExternalFilesDir = Environment.getExternalStorageDirectory();
                absolutePath = downExternalFilesDir.getAbsolutePath() + File.separator + "updateGoatNew";
            }
        }
        return absolutePath;
    }


    public final String getInternalDirPath() {
        return getFilesDir().getAbsolutePath();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the service idle.
        if (intent != null) {
            downloadUrl = intent.getStringExtra("url");

            newCode = intent.getStringExtra("new_code");

            boolean isInstall = preferences.getBoolean("isInstall", false);
            boolean isDown = preferences.getBoolean("isDown", false);

            saveFilePath = preferences.getString("saveFileName", null);
            if (!TextUtils.isEmpty(saveFilePath)) {
                apkFile = new File(saveFilePath);
                // Installs directly only if the file was downloaded, the installer has not yet
                // been launched for it, and the file still exists; otherwise the file is
                // downloaded again.
                if (isDown && !isInstall && apkFile.exists()) {
                    installApk(apkFile);
                } else {
                    this.startDownload();
                }
            } else {
                this.startDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void installApk(File file) {


        // Paths under /data/ come from getFilesDir; chmod runs as a separate process and is not
        // waited on.
        if (saveFilePath.startsWith("/data/")) {
            try {
                // Readable by the installer, writable by this app alone.
                String[] cmd = {"chmod", "644", saveFilePath};
                Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // A missing file returns quietly without setting isInstall.
        if (!file.exists()) {
            return;
        }

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 on, the file is exposed through a FileProvider content URI; the
        // authority string must match a provider declared for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "com.obnoria.woodpecker.updateFileProvider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, getContentResolver().getType(uri));
        } else {
            install.setDataAndType(Uri.fromFile(file), getMimeType(file));
        }

        // Once isInstall is true, onStartCommand will download again instead of reopening this
        // file.
        preferences.edit().putBoolean("isInstall", true).commit();

        startActivity(install);


    }

    /**
     * Takes the text after the last dot, lowercased; "update.APK" gives "apk". With no dot,
     * lastIndexOf returns -1 and the whole name is used.
     */
    public String getMimeType(File file) {
        String fileName = file.getName();
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(end);
    }

}
