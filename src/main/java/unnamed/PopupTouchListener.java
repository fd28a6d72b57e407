package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 按下点落在弹窗范围内时延迟 250ms 执行 delayedRunnable；抬起时撤销。
 */
public final class PopupTouchListener implements View.OnTouchListener {

    public final PopupController popup;

    public PopupTouchListener(PopupController popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean bl = false;
        int n = motionEvent.getAction();
        int n2 = (int)motionEvent.getX();
        int n3 = (int)motionEvent.getY();
        // Action 0 is ACTION_DOWN. The touch coordinates are compared against the popup window's
        // own width and height.
        if (n == 0) {
            PopupController local = this.popup;
            PopupWindow window = local.popupWindow;
            if (window != null
                    && window.isShowing()
                    && n2 >= 0
                    && n2 < this.popup.popupWindow.getWidth()
                    && n3 >= 0
                    && n3 < this.popup.popupWindow.getHeight()) {
                this.popup.handler.postDelayed(this.popup.delayedRunnable, 250L);
            }
        }
        // Action 1 is ACTION_UP. Releasing within 250ms cancels the delayed runnable.
        if (n == 1) {
            this.popup.handler.removeCallbacks(this.popup.delayedRunnable);
        }
        // Always returns false, so the event is never consumed and still reaches the view's normal
        // handling.
        return bl;
    }
}
