/*
 * Builds and drives a permission setup dialog and answers the platform's permission and activity
 * results for it. checkPermissions runs first: it resets grantedCount and permissionItems, fills
 * them through collectPermissions and addPermission, reads the battery optimization state, and
 * then either calls show or sends FINISH_PERMISSION. show inflates the layout on the UI thread,
 * stores the views in static fields and wires the five click listeners. The grant button leads to
 * requestPermissions, whose code 100 results onRequestPermissionsResult writes back into
 * permissionItems; refreshPermissionList redraws the list from them. The confirm button becomes
 * usable once both batteryGranted and permissionsGranted are true.
 */
package app.permission.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.R;
import com.obnoria.woodpecker.js.WPToolsModule;
import com.obnoria.woodpecker.upgrade.DownloadService;

import app.common.text.util.StringFormatHelper;
import app.calrovel.config.QiyuConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the permission dialog's views and state in static fields, so only one dialog is tracked at
 * a time. The click listeners and result callbacks always act on the views of the most recent
 * show call.
 */
public class PermissionDialog {
    /**
     * Reassigned by each show and set to null by dismiss after closing, so a repeated dismiss does
     * nothing.
     */
    public static Dialog dialog;
    /**
     * Starts dimmed at alpha 100; show and both grant click listeners enable it and restore alpha
     * 255 only when batteryGranted and permissionsGranted are both true.
     */
    public static Button confirmButton;
    public static ImageButton closeButton;
    public static LinearLayout permissionListLayout;
    public static LinearLayout batteryLayout;
    public static LinearLayout autoStartLayout;
    // 电池优化
    public static Button batteryButton;
    public static Button autoStartButton;
    /**
     * 警告
     */
    public static LinearLayout warningLayout;
    // 授权数量
    public static int grantedCount = 0;

    /**
     * Disabled and dimmed only when nothing is missing, either at show time or after a code 100
     * result in which every requested permission was granted.
     */
    public static Button grantButton;

    /**
     * Order matters: collectPermissions pairs entry i with entry i of the R.array.permission_info
     * string array, and entries that share the same info text are shown as one row by
     * refreshPermissionList.
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,// （录音）
            Manifest.permission.READ_PHONE_STATE, // （电话状态）
            Manifest.permission.CAMERA,// 拍照
            Manifest.permission.ACCESS_FINE_LOCATION,// 定位
            Manifest.permission.ACCESS_COARSE_LOCATION,// 定位
            Manifest.permission.READ_EXTERNAL_STORAGE, // 文件读取写入
            Manifest.permission.WRITE_EXTERNAL_STORAGE // 文件读取写入
    };
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, // 文件读取写入
            Manifest.permission.WRITE_EXTERNAL_STORAGE // 文件读取写入
    };
    /**
     * One map per required permission, with the keys permission, info and grant. addPermission
     * keeps permission values unique, and checkPermissions must fill the list before show, which
     * compares its size with the missing lists.
     */
    public static ArrayList<Map<String, Object>> permissionItems = new ArrayList<Map<String, Object>>();
    /**
     * Weak so that the static field does not keep a finished activity alive; dismiss falls back to
     * it when given null.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * show resets both flags from its arguments, and the grant click listeners set them; together
     * they gate the confirm button.
     */
    public static boolean batteryGranted = false;
    public static boolean permissionsGranted = false;

    /**
     * Callers pass the two lists from collectPermissions, with permissionItems already filled,
     * because the grant button text depends on its size. closeAble hides the warning and shows the
     * auto-start row and the close button; batteryGrant sets the battery button state.
     */
    public static void show(Activity activity, final int themeId, final boolean closeAble, final ArrayList<String> permissions, ArrayList<String> denyPermissions, final boolean batteryGrant) {
        if (activity == null) {
            return;
        }
        // Saved before posting, so dismiss(null) can reach this activity even if the runnable has
        // not run yet.
        activityRef = new WeakReference<Activity>(activity);
        // All view work happens in the posted runnable, so show may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The check runs inside the runnable, so an activity that began finishing after
                // show was called gets no dialog.
                if (activity.isFinishing()) {
                    return;
                }
                dialog = new Dialog(activity, themeId);
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.dialog_user_protocol, null);
                batteryLayout = dialogView.findViewById(R.id.layout_battery);
                // The battery row is made visible only from API 23, where the
                // ignore-battery-optimizations request and isIgnoringBatteryOptimizations exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    batteryLayout.setVisibility(View.VISIBLE);
                }
                warningLayout = dialogView.findViewById(R.id.layout_warnning);
                if (closeAble) {
                    warningLayout.setVisibility(View.GONE);
                }
                permissionListLayout = dialogView.findViewById(R.id.layout_permissions);

                autoStartLayout = dialogView.findViewById(R.id.layout_auto);
                if (closeAble) {
                    autoStartLayout.setVisibility(View.VISIBLE);
                }
                grantButton = dialogView.findViewById(R.id.button_grant_permission);
                batteryButton = dialogView.findViewById(R.id.button_battery_optimize);
                // Nothing is missing, so the grant button shows the authorized text, is dimmed and
                // disabled, and permissionsGranted becomes true.
                if (permissions.size() <= 0 && denyPermissions.size() <= 0) {
                    permissionsGranted = true;
                    grantButton.setText(R.string.permission_authed);
                    // 按钮背景透明度
                    grantButton.getBackground().setAlpha(100);
                    grantButton.setEnabled(false);
                } else {
                    permissionsGranted = false;
                    // A sum that differs from permissionItems.size() means some required
                    // permissions are already granted. For example, 7 items with 2 missing gives 2
                    // != 7 and the grant-again text; with none granted, 7 == 7 and the go-auth
                    // text is used.
                    if (permissions.size() + denyPermissions.size() != permissionItems.size()) {
                        grantButton.setText(R.string.permission_grant_again);
                    } else {
                        grantButton.setText(R.string.permission_go_auth);
                    }
                }
                if (!batteryGrant) {
                    batteryGranted = false;
                    batteryButton.setText(R.string.permission_go_auth);
                } else {
                    batteryGranted = true;
                    batteryButton.setText(R.string.permission_authed);
                    batteryButton.getBackground().setAlpha(100);
                    batteryButton.setEnabled(false);
                }
                confirmButton = dialogView.findViewById(R.id.button_confirm);
                // Dimmed up front; it is brightened and enabled only below, or later by the
                // listeners, once both flags hold.
                confirmButton.getBackground().setAlpha(100);
                closeButton = dialogView.findViewById(R.id.button_close);
                if (closeAble) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                if (batteryGranted &&
                        permissionsGranted) {
                    confirmButton.setEnabled(true);
                    confirmButton.getBackground().setAlpha(255);
                }
                autoStartButton = dialogView.findViewById(R.id.button_auto);
                // Needs permissionListLayout assigned above, because it clears and refills that
                // layout.
                refreshPermissionList(activity);
                // 授权必要的权限
                grantButton.setOnClickListener(new PermissionRequestClickListener(permissions, denyPermissions, activity));
                batteryButton.setOnClickListener(new BatteryOptimizeClickListener(activity));
                confirmButton.setOnClickListener(new FinishClickListener(activity));
                closeButton.setOnClickListener(new DismissClickListener(activity));
                autoStartButton.setOnClickListener(new AutoStartClickListener(activity));
                dialog.setContentView(dialogView);
                // Not cancelable, so back presses and outside touches do not close it; it closes
                // through dismiss, which the close and confirm buttons call.
                dialog.setCancelable(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * With checkAll true it always shows a closable dialog. Otherwise it shows a non-closable one
     * only when something is missing and either this is the first run, per the first flag in the
     * woodpecker preferences, or grantedCount is 0; in every other case it sends
     * FINISH_PERMISSION.
     */
    public static void checkPermissions(final Activity activity, boolean checkAll) {
        SharedPreferences sharedPreferences = MainApplication.appContext.getSharedPreferences("woodpecker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        boolean isFirst = sharedPreferences.getBoolean("first", true);
        // Both resets are needed because collectPermissions appends to permissionItems and
        // addPermission only ever increments grantedCount.
        grantedCount = 0;
        permissionItems.clear();
        // Two passes: the first adds granted items and the not-granted ones with a rationale, the
        // second adds the not-granted ones without. addPermission drops duplicates, so granted
        // entries are counted once. Either result is null if checkSelfPermission threw.
        ArrayList<String> lackedPermission = collectPermissions(activity, false);
        ArrayList<String> denyPermissions = collectPermissions(activity, true);
        // Stays true below API 23, where the check is skipped, so battery alone never triggers the
        // dialog there. This local shadows the static field; show copies it into the static one.
        boolean batteryGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) (MainApplication.appContext.getSystemService(Context.POWER_SERVICE));
            batteryGranted = (powerManager != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? powerManager.isIgnoringBatteryOptimizations(MainApplication.appContext.getPackageName()) : false;
        }
        if (checkAll || (lackedPermission != null && lackedPermission.size() > 0) || (denyPermissions != null && denyPermissions.size() > 0) || !batteryGranted) {
            // 第一次验证授权时启动权限
            if (checkAll) {
                show(activity, R.style.dialog_protocol, true, lackedPermission, denyPermissions, batteryGranted);
            } else {
                // Example: on a later run with 3 of 7 granted and 2 missing, grantedCount is 3 and
                // first is false, so no dialog is shown and FINISH_PERMISSION is sent instead.
                if ((isFirst || grantedCount == 0)) {
                    show(activity, R.style.dialog_protocol, false, lackedPermission, denyPermissions, batteryGranted);
                    if (isFirst) {
                        // Runs right after show returns, and show only posts its work, so the flag
                        // is cleared before the dialog appears; commit writes synchronously.
                        editor.putBoolean("first", false).commit();
                    }
                } else {
                    WPToolsModule.sendMsgToRN("FINISH_PERMISSION", null);
                }
            }

        } else {
            WPToolsModule.sendMsgToRN("FINISH_PERMISSION", null);
        }
    }

    /**
     * isDeny false returns the not-granted permissions for which
     * shouldShowRequestPermissionRationale is true. isDeny true returns those for which it is
     * false, which covers both never-asked and permanently denied ones. Every granted and every
     * returned permission is also added to permissionItems. It returns null as soon as
     * checkSelfPermission throws a RuntimeException, leaving the items added so far in place.
     */
    public static ArrayList<String> collectPermissions(Activity activity, boolean isDeny) {
        ArrayList<String> permissionList = new ArrayList<String>();
        // 权限相关信息
        final String[] permissionInfos = MainApplication.appContext.getResources().getStringArray(R.array.permission_info);
        for (int i = 0; i < requiredPermissions.length; i++) {
            // 遍历所有需要的权限
            String permission = requiredPermissions[i];
            // A fresh map per permission; it reaches permissionItems only when this pass claims
            // the permission.
            Map<String, Object> item = new HashMap<>();
            int granted;
            try {
                granted = ContextCompat.checkSelfPermission(activity, permission);

            } catch (RuntimeException e) {
                Log.e("PermissionDialog", "RuntimeException:" + e.getMessage());
                return null;
            }

            if (granted != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (!isDeny) {
                        item.put("permission", permission);
                        item.put("info", permissionInfos[i]);
                        item.put("grant", false);
                        addPermission(permissionItems, item, false);
                        permissionList.add(permission);
                    }
                } else {
                    if (isDeny) {
                        item.put("permission", permission);
                        item.put("info", permissionInfos[i]);
                        item.put("grant", false);
                        addPermission(permissionItems, item, false);
                        permissionList.add(permission);
                    }
                }

            } else {
                item.put("permission", permission);
                item.put("info", permissionInfos[i]);
                item.put("grant", true);
                addPermission(permissionItems, item, true);
            }
        }
        return permissionList;
    }

    /**
     * Appends item unless an entry with the same permission string exists, comparing through
     * String.valueOf so that a missing key compares as the text null. grantedCount rises only when
     * a granted item is actually added.
     */
    public static void addPermission(ArrayList<Map<String, Object>> permissionArrayList, Map<String, Object> item, boolean grant) {
        boolean find = false;

        for (Map<String, Object> itemAdding : permissionArrayList) {
            if (TextUtils.equals(String.valueOf(itemAdding.get("permission")), String.valueOf(item.get("permission")))) {
                find = true;
                break;
            }
        }
        if (!find) {
            permissionArrayList.add(item);
            if (grant) {
                grantedCount++;
            }
        }
    }

    /**
     * Uses the same rationale split as collectPermissions for any permission array, without
     * touching permissionItems or grantedCount; it returns null if checkSelfPermission throws.
     */
    public static ArrayList<String> getDeniedPermissions(Activity activity, String[] permissions, boolean isDeny) {
        ArrayList<String> permissionList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int granted;
            try {
                granted = ContextCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e) {
                Log.e("PermissionDialog", "RuntimeException:" + e.getMessage());
                return null;
            }
            if (granted != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (!isDeny) {
                        permissionList.add(permission);
                    }
                } else {
                    if (isDeny) {
                        permissionList.add(permission);
                    }
                }
            }
        }
        return permissionList;
    }

    /**
     * A null activity falls back to the one from the last show. It returns if that one is gone
     * too.
     */
    public static void dismiss(Activity activity) {
        if (activity == null && activityRef == null){
            return;
        }
        else if (activity == null){
            activity = activityRef.get();
        }
        if (activity == null){
            return;
        }
        // Posted to the UI thread so dismiss can be called from any thread; nulling dialog
        // afterwards turns a second call into a no-op.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * BATTERY_REQUEST_CODE is the code BatteryOptimizeClickListener starts with, and -1 equals
     * Activity.RESULT_OK. Only the button changes here; batteryGranted is left as it is.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode) {
        // Requires show to have run, because batteryButton is assigned only there.
        if (requestCode == BATTERY_REQUEST_CODE && resultCode == RESULT_OK) {
            batteryButton.setText(R.string.permission_authed);
            batteryButton.getBackground().setAlpha(100);
            batteryButton.setEnabled(false);
        }
    }

    /**
     * Code 100 comes from requestPermissions for the dialog's list, and code 703 asks for storage
     * before a download; any other code is ignored. For code 100 it must run after show, because
     * it updates grantButton and the list layout.
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, @NonNull final String[] permissions,
                                                  @NonNull final int[] grantResults) {
        // 授权结果
        if (activity == null) {
            return;
        }
        if (requestCode == 100) {
            Map<String, Integer> results = new HashMap<>();
            ArrayList<String> deniedList = new ArrayList<>();
            // The two arrays are walked in parallel; every item whose permission matches takes its
            // grant flag from the result, so the redraw below reflects it.
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);

                }
                for (int j = 0; j < permissionItems.size(); j++) {
                    Map<String, Object> item = permissionItems.get(j);
                    if (String.valueOf(item.get("permission")).equals(permissions[i])) {
                        item.put("grant", grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
            // Example: 7 items, 2 requested and 1 denied gives 1 != 7, so the grant button
            // switches to the grant-again text and stays enabled; then a settings prompt lists
            // what each permission is used for.
            if (deniedList.size() > 0) {
                // 只授予部分
                if (deniedList.size() != permissionItems.size()) {
                    grantButton.setText(R.string.permission_grant_again);
                }
                // 弹出用户提示
                showSettingsDialog(activity, "需要打开这些权限\n1.相机：用于上传舌苔照、聊天中发送消息\n2.麦克风：用于咨询聊天中录取发送语音信息\n3.定位：用于获取您所在城市位置\n4.存储：用于下载更新安装包，缓存部分信息\n5.手机状态：用于获取网络情况");

            } else {
                // Every requested permission was granted: every item is marked granted, including
                // items outside this request, and the grant button is disabled and dimmed.
                for (int i = 0; i < permissionItems.size(); i++) {
                    Map<String, Object> item = permissionItems.get(i);
                    item.put("grant", true);
                }
                grantButton.setText(R.string.permission_authed);
                grantButton.setEnabled(false);
                grantButton.getBackground().setAlpha(100);
            }
            refreshPermissionList(activity);
        } else if (requestCode == 703) {
            Map<String, Integer> results = new HashMap<>();
            ArrayList<String> deniedList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i]);

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            // Any denial opens the settings prompt; only a full grant starts DownloadService, with
            // two extras taken from QiyuConfig.
            if (deniedList.size() > 0) {
                showSettingsDialog(activity, "下载更新安装包，需要打开存储权限");
            } else {
                if (requestCode == 703) {
                    Intent mIntent = new Intent(MainApplication.appContext, DownloadService.class);
                    mIntent.putExtra("url", QiyuConfig.appKey);
                    mIntent.putExtra("new_code", QiyuConfig.appSecret);
                    activity.startService(mIntent);
                }
            }
        }


    }

    /**
     * Rebuilds the list from permissionItems as one TextView per distinct info text, with that
     * text followed by an icon-font glyph whose markup differs between granted and not granted.
     * When two permissions share an info text, only the first item's grant flag decides the glyph;
     * for example, fine location granted and coarse location not granted shows as granted if fine
     * comes first.
     */
    public static void refreshPermissionList(Activity activity) {
        permissionListLayout.removeAllViews();
        List<String> addedInfos = new ArrayList<>();
        for (int i = 0; i < permissionItems.size(); i++) {
            Map<String, Object> item = permissionItems.get(i);
            String permission = String.valueOf(item.get("permission"));
            // The grant value is stored as a Boolean; toString followed by parseBoolean turns it
            // back into a primitive.
            boolean granted = Boolean.parseBoolean(item.get("grant").toString());
            String permissionInfo = String.valueOf(item.get("info"));
            // 相同说明只显示一次
            if (addedInfos.contains(permissionInfo)) {
                continue;
            }
            addedInfos.add(permissionInfo);
            // The iconfont asset supplies the glyphs that the character entities in icon refer to.
            Typeface iconfont = Typeface.createFromAsset(activity.getAssets(), "fonts/iconfont.ttf");
            TextView permissionTextView = new TextView(activity);
            permissionTextView.setTypeface(iconfont);
            Spanned viewText = null;
            String temp = StringFormatHelper.format("<font color = '#777777' size='24px'>", permissionInfo, "&emsp;</font>");
            String icon = "<font color = '#A6D31F' size='24px'>&#xe651;</font>";
            // Html.fromHtml with a mode flag exists from API 24, and older devices use the
            // one-argument form; both branches build the same markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StringBuilder builder = StringFormatHelper.builder(temp);
                if (!granted) {
                    icon = "<font color = '#F44646' size='24px'>&#xe65a;</font>";
                }

                viewText = Html.fromHtml(builder.append(icon).toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                StringBuilder builder = StringFormatHelper.builder(temp);
                if (!granted) {
                    icon = "<font color = '#F44646' size='24px'>&#xe65a;</font>";
                }

                viewText = Html.fromHtml(builder.append(icon).toString());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            permissionTextView.setLayoutParams(params);
            // Margins are set on the same params object after it is attached, which still takes
            // effect because the view keeps that object and lays out later.
            params.setMargins(0, 10, 0, 10);
            permissionTextView.setText(viewText);

            permissionListLayout.addView(permissionTextView);
            permissionListLayout.postInvalidate();
        }
    }

    /**
     * The prompt's confirm button opens this app's details page in system settings, where denied
     * permissions can be changed.
     */
    public static void showSettingsDialog(final Activity activity, String msg) {
        showPermissionDialog(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * A non-cancelable alert whose confirm button runs listener and whose cancel button only
     * closes it.
     */
    public static void showPermissionDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg).setCancelable(false);
        builder.setPositiveButton("确认", listener);
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * closeAble true requests at once. False first shows the explanation alert and requests only
     * when the user confirms; cancel requests nothing. Both paths use request code 100, which
     * onRequestPermissionsResult matches for the dialog's list.
     */
    public static void requestPermissions(ArrayList<String> permissions, final Activity activity, boolean closeAble) {
        if (closeAble) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[permissions.size()]),
                    100);
        } else {
            showPermissionDialog(activity,
                    "为保证APP正常运行，需要打开这些权限\n1.相机：用于上传舌苔照、聊天中发送消息\n2.麦克风：用于咨询聊天中录取发送语音信息\n3.定位：用于获取您所在城市位置\n4.存储：用于下载更新安装包，缓存部分信息\n5.手机状态：用于获取网络情况", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    permissions.toArray(new String[permissions.size()]),
                                    100);
                        }
                    });

        }
    }

    /**
     * Package-private so that BatteryOptimizeClickListener in this package can start its request
     * with it.
     */
    static final int BATTERY_REQUEST_CODE = 996;
    private static final int RESULT_OK = -1;
}
