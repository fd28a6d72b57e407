/*
 * When the cancel button is tapped, ends the liveness activity, reporting it as cancelled with a
 * false result flag.
 */
package unnamed;

import android.view.View;

import com.jalmetia.demo.LivenessActivity;

/** 取消按钮：和返回键一样，以「已取消」结束。 */
public final class CancelClickListener implements View.OnClickListener {
    public final LivenessActivity activity;

    public CancelClickListener(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finishWithResult("已取消", false);
    }
}
