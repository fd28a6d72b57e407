package unnamed;

import android.os.Handler;
import android.widget.PopupWindow;

/** A popup with the action PopupTouchListener runs after a press held inside it. */
public final class PopupController {
    public final PopupWindow popupWindow;
    public final Handler handler;
    public final Runnable delayedRunnable;

    public PopupController(PopupWindow popupWindow, Handler handler, Runnable delayedRunnable) {
        this.popupWindow = popupWindow;
        this.handler = handler;
        this.delayedRunnable = delayedRunnable;
    }
}
