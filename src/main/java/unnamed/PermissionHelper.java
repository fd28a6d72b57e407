package unnamed;

import android.Manifest;
import android.app.Activity;

import com.jalmetia.demo.LivenessActivity;

/** Runtime permissions need Android API level 23 or higher. */
public abstract class PermissionHelper {
    public static int checkCamera(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
    }

    /** Answered in LivenessActivity.onRequestPermissionsResult with request code REQ_PERM. */
    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, LivenessActivity.REQ_PERM);
    }
}
