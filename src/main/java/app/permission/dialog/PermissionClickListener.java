package app.permission.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Dialog listener that ignores which button was clicked: every click requests the same stored
 * permissions with the same request code.
 */
public final class PermissionClickListener implements DialogInterface.OnClickListener {
  public final Activity activity;
  public final ArrayList permissions;
  public final int requestCode;

  public PermissionClickListener(Activity activity, ArrayList permissions, int requestCode) {
    this.activity = activity;
    this.permissions = permissions;
    this.requestCode = requestCode;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    // A String[] target makes the cast valid; a non-string element in the list throws
    // ArrayStoreException here.
    ActivityCompat.requestPermissions(activity, (String[]) permissions.toArray(new String[permissions.size()]), requestCode);
  }
}
