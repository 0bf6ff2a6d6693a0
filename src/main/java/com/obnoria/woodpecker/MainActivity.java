/*
 * Hosts the React Native root component "woodpecker". It forwards activity results and permission
 * answers to PermissionDialog after the framework has handled them. On creation it asks for a push
 * token only when IMFunc.isBrandHuawei() holds, and HuaweiTokenHandler receives the answer. On
 * destroy it runs the dismiss task.
 */
package com.obnoria.woodpecker;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.huawei.android.hms.agent.HMSAgent;
import com.tencent.imsdk.utils.IMFunc;

import app.bridge.HuaweiTokenHandler;
import app.permission.dialog.PermissionDialog;
import app.push.DismissDialogTask;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "woodpecker";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IMFunc.isBrandHuawei()) {
            HMSAgent.Push.getToken(new HuaweiTokenHandler(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so React Native's own handling of the result comes before
        // PermissionDialog's.
        super.onActivityResult(requestCode, resultCode, data);
        PermissionDialog.onActivityResult(this, requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDialog.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // run() is called directly rather than posted, so the dismissal happens inside onDestroy.
        new DismissDialogTask().run();
    }
}
