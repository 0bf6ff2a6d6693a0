/*
 * Opens a device maker's auto-start or startup management screen when the view is clicked,
 * choosing the target by the phone's brand. The first five brands are detected through IMFunc, the
 * rest by comparing Build.BRAND. Each brand has an ordered list of explicit activities passed to
 * ActivityLauncher.start, and each catch block moves on to the next candidate when a launch
 * throws. Several chains end by opening a package's default launch intent with
 * startActivityForResult and request code 629. The brand checks are separate ifs rather than an
 * else-if chain, so every matching block runs.
 */
package app.permission.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.tencent.imsdk.utils.IMFunc;

import app.support.launch.ActivityLauncher;

public final class AutoStartClickListener implements View.OnClickListener {

    /**
     * Supplies the context for each ActivityLauncher.start call, and the PackageManager and
     * startActivityForResult that the fallbacks use.
     */
    public final Activity activity;

    public AutoStartClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View it) {
        // Four components of the same system-manager package are tried one after another; each
        // nested catch holds the next candidate, so the first launch that does not throw ends the
        // chain.
        if (IMFunc.isBrandHuawei()) {
            try {
                ActivityLauncher.start(
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                        activity);

            } catch (Exception e) {
                try {
                    ActivityLauncher.start(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.bootstart.BootStartActivity",
                            activity);
                } catch (Exception e1) {
                    try {
                        ActivityLauncher.start("com.huawei.systemmanager",
                                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
                                activity);
                    } catch (Exception e2) {
                        ActivityLauncher.start("com.huawei.systemmanager",
                                "com.huawei.permissionmanager.ui.MainActivity",
                                activity);
                    }
                }

            }
        }
        // Only one component is tried for this brand.
        if (IMFunc.isBrandXiaoMi()) {
            ActivityLauncher.start(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity",
                    activity);
        }
        // If the specific screen throws, the fallback opens the package's default launch activity
        // instead of a particular screen.
        if (IMFunc.isBrandMeizu()) {
            try {
                ActivityLauncher.start(
                        "com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity",
                        activity);
            } catch (Exception e) {
                Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.meizu.safe");
                activity.startActivityForResult(intent1, 629);
            }
        }
        // Five candidates: three explicit components across two packages, then the launch intents
        // of two further packages, each tried only after the previous one threw.
        if (IMFunc.isBrandOppo()) {
            try {
                ActivityLauncher.start(
                        "com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity",
                        activity);
            } catch (Exception e) {
                try {
                    ActivityLauncher.start(
                            "com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity",
                            activity);
                } catch (Exception e1) {
                    try {
                        ActivityLauncher.start(
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                                activity);
                    } catch (Exception e2) {
                        try {
                            Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.coloros.phonemanager");
                            activity.startActivityForResult(intent1, 629);
                        } catch (Exception e3) {
                            Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.coloros.oppoguardelf");
                            activity.startActivityForResult(intent1, 629);
                        }
                    }
                }
            }
        }
        // Three candidates: one screen in the first package, then two activities of a second
        // package.
        if (IMFunc.isBrandVivo()) {
            try {
                ActivityLauncher.start(
                        "com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity",
                        activity);
            } catch (Exception e) {
                try {
                    ActivityLauncher.start(
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                            activity);
                } catch (Exception e1) {
                    ActivityLauncher.start(
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity",
                            activity);
                }
            }
        }
        // Brands are compared in lower case.
        String brand = Build.BRAND;
        // Each of these checks is independent of the IMFunc checks above, so a device that matched
        // both kinds of check would start two screens.
        if (brand != null && brand.toLowerCase().equals("samsung")) {
            try {
                ActivityLauncher.start(
                        "com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.ram.AutoRunActivity",
                        activity);
            } catch (Exception e) {
                Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                activity.startActivityForResult(intent1, 629);
            }
        }
        if (brand != null && brand.toLowerCase().equals("letv")) {
            ActivityLauncher.start(
                    "com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity",
                    activity);
        }
        // No explicit screen is tried here; the package's launch intent is opened directly with
        // code 629.
        if (brand != null && brand.toLowerCase().equals("smartisan")) {
            Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.smartisanos.security");
            activity.startActivityForResult(intent1, 629);
        }
        // Two brand strings share one target package, so either value follows the same
        // explicit-then-launch-intent path.
        if (brand != null &&
                (    brand.toLowerCase().equals("360") ||
                        brand.toLowerCase().equals("yulong")
                )) {
            try {
                ActivityLauncher.start(
                        "com.yulong.android.coolsafe",
                        "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity",
                        activity);
            } catch (Exception e) {
                Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.yulong.android.coolsafe");
                activity.startActivityForResult(intent1, 629);
            }
        }
        // Falls back to the same package's launch intent if the explicit list activity throws.
        if (brand != null && brand.toLowerCase().equals("oneplus")) {
            try {
                ActivityLauncher.start(
                        "com.oneplus.security",
                        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity",
                        activity);
            } catch (Exception e) {
                Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.oneplus.security");
                activity.startActivityForResult(intent1, 629);
            }
        }
    }
}
