/*
 * Handles the buttons of the storage-permission explanation dialog. On OK it requests write access
 * with the gallery's permissionRequestCode, so the result returns to that activity's
 * onRequestPermissionsResult.
 */
package brasano.makeup.fr.blueyes.app;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {
  final Gallery80638 activity;

  PermissionRationaleListener(Gallery80638 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (which) {
    // Only the positive button requests the permission. Any other button does nothing.
    case DialogInterface.BUTTON_POSITIVE:
      ActivityCompat.requestPermissions(this.activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.activity.permissionRequestCode);
      break;
    }
  }
}
