/*
 * A Runnable whose work depends on kind: kind 2 refreshes the activity's safe area, and any other
 * kind does nothing.
 */
package unnamed;

import com.jalmetia.demo.MainActivity;

/** 投递到 WebView 的活动任务；kind 2 回填安全区。 */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public PostedRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (kind == 2) activity.updateSafeArea();
    }
}
