/*
 * Holds a popup's delayed action while a finger stays down inside the visible popup. On a press,
 * it posts the action with a 250 ms delay; on release, it removes it.
 */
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
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // The touch coordinates are compared against the popup window's own width and height.
        if (action == MotionEvent.ACTION_DOWN) {
            PopupWindow window = this.popup.popupWindow;
            if (window != null
                    && window.isShowing()
                    && x >= 0
                    && x < window.getWidth()
                    && y >= 0
                    && y < window.getHeight()) {
                this.popup.handler.postDelayed(this.popup.delayedRunnable, 250L);
            }
        }
        // Releasing within 250ms cancels the delayed runnable.
        if (action == MotionEvent.ACTION_UP) {
            this.popup.handler.removeCallbacks(this.popup.delayedRunnable);
        }
        // Returning false leaves the touch for the view's own handling.
        return false;
    }
}
