package unnamed;

import android.view.WindowManager;

/**
 * WindowManager.LayoutParams.layoutInDisplayCutoutMode needs Android API level 28 or higher.
 */
public abstract class DisplayCutoutHelper {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
