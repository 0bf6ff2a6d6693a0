/*
 * Drives the permission dialog that JS opens through WPToolsModule, checking its rows, its grant,
 * battery and confirm buttons, and the event it sends back to JS. setUp builds MainActivity and a
 * JsSide, then clears PermissionDialog's two static grant flags, so each test starts with neither
 * step done. The tests read the dialog's views straight from PermissionDialog's static fields.
 * call and click both idle the main looper after acting, so posted dialog updates are visible
 * before assertions. rows flattens the permission list into one string, so all icons can be
 * compared at once.
 */
package app.permission.dialog;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    /**
     * Each row's last character is one of these two icons; the tests compare them only by value.
     */
    static final String GRANTED = "\ue651", DENIED = "\ue65a";
    Application app;
    MainActivity activity;
    JsSide js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsSide(activity);
        PermissionDialog.batteryGranted = false;
        PermissionDialog.permissionsGranted = false;
    }

    /**
     * Invokes a WPToolsModule method with no arguments, as JS would.
     */
    void call(String method) throws Exception {
        js.call("WPToolsModule", method);
        shadowOf(getMainLooper()).idle();
    }

    void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Assumes the newest dialog is an AlertDialog; any other dialog type would throw a
     * ClassCastException here.
     */
    void clickAlert() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Each row's description up to its colon, then its icon. */
    String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < PermissionDialog.permissionListLayout.getChildCount(); i++) {
            String text = ((TextView) PermissionDialog.permissionListLayout.getChildAt(i)).getText().toString();
            // Cuts at the full-width colon; a row without it would make indexOf return -1 and the
            // append would throw. A row "相机：…X" becomes "相机X".
            rows.append(text, 0, text.indexOf('：')).append(text.charAt(text.length() - 1));
        }
        return rows.toString();
    }

    @Test
    public void firstRunAsksAtOnceAndConfirmWaitsForBothSteps() throws Exception {
        call("requestUserPermission");
        assertTrue(PermissionDialog.dialog.isShowing());
        // With nothing granted, all five rows show the denied icon.
        assertEquals("麦克风" + DENIED + "手机状态" + DENIED + "相机" + DENIED + "定位" + DENIED + "存储" + DENIED, rows());
        assertEquals("去授权", PermissionDialog.grantButton.getText());
        assertEquals("去授权", PermissionDialog.batteryButton.getText());

        click(PermissionDialog.grantButton);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Five rows but seven permissions, because location and storage each cover two, as the
        // grant list in the next test shows.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Asking the first time opens no extra dialog; only the permission dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Confirm stays disabled while the battery step is still undone.
        assertFalse(PermissionDialog.confirmButton.isEnabled());

        click(PermissionDialog.batteryButton);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Confirm is enabled as soon as the battery settings screen is launched, before any result
        // comes back.
        assertTrue(PermissionDialog.confirmButton.isEnabled());
        // Request code 996 with RESULT_OK (-1) marks the battery step as granted and disables its
        // button.
        activity.onActivityResult(996, -1, null);
        assertEquals("已授权", PermissionDialog.batteryButton.getText());
        assertFalse(PermissionDialog.batteryButton.isEnabled());

        click(PermissionDialog.confirmButton);
        assertEquals("event FINISH_PERMISSION null", js.received.get(js.received.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void someDeniedWithRationaleExplainsFirstAndResultsUpdateTheRows() throws Exception {
        // Everything but the camera is granted, and the camera is set to need a rationale.
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        call("requestUserPermission");
        assertEquals("麦克风" + GRANTED + "手机状态" + GRANTED + "相机" + DENIED + "定位" + GRANTED + "存储" + GRANTED, rows());
        assertEquals("重新授权", PermissionDialog.grantButton.getText());

        click(PermissionDialog.grantButton);
        // Because a rationale is needed, pressing grant first shows an alert; nothing is requested
        // until the alert is confirmed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickAlert();
        // Only the still-missing permission is requested.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Denied again: an alert leads to the app's settings page.
        activity.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{-1});
        assertTrue(rows().contains("相机" + DENIED));
        clickAlert();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obnoria.woodpecker", settings.getDataString());

        // A result of 0 is PERMISSION_GRANTED, which completes the grant step and disables its
        // button.
        activity.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{0});
        assertTrue(rows().contains("相机" + GRANTED));
        assertEquals("已授权", PermissionDialog.grantButton.getText());
        assertFalse(PermissionDialog.grantButton.isEnabled());
    }

    @Test
    public void settingsPageWithNothingMissingClosesAndTheCheckFinishesWithoutADialog() throws Exception {
        // All required permissions are granted and battery optimisation is ignored, so nothing is
        // missing.
        shadowOf(app).grantPermissions(PermissionDialog.requiredPermissions);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        call("goSetting");
        assertFalse(rows().contains(DENIED));
        assertEquals("已授权", PermissionDialog.grantButton.getText());
        assertEquals("已授权", PermissionDialog.batteryButton.getText());
        assertTrue(PermissionDialog.confirmButton.isEnabled());
        click(PermissionDialog.closeButton);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing the dialog, rather than confirming it, sends nothing to JS.
        assertTrue(js.received.isEmpty());

        call("requestUserPermission");
        assertEquals("[event FINISH_PERMISSION null]", js.received.toString());
        // With nothing missing, the request finishes at once: the event is sent, and the only
        // dialog ever shown is the one opened from the settings call.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
