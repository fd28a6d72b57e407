package unnamed;

import android.Manifest;
import android.app.Activity;

/** Runtime permissions need Android API level 23 or higher. */
public abstract class PermissionHelper {
    public static int checkCamera(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
    }

    /** Answered in onRequestPermissionsResult with request code 4201 (LivenessActivity's REQ_PERM). */
    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 4201);
    }
}
