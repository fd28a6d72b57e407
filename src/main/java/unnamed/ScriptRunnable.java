/*
 * When run, evaluates its script in the activity's WebView and ignores the result. If there is no
 * WebView, the script is dropped.
 */
package unnamed;

import com.jalmetia.demo.MainActivity;

/** 在 WebView 线程里执行一段 JS(kind 0)。 */
public final class ScriptRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String js;

    public ScriptRunnable(int kind, MainActivity activity, String js) {
        this.kind = kind;
        this.activity = activity;
        this.js = js;
    }

    @Override
    public final void run() {
        if (activity.webView != null) activity.webView.evaluateJavascript(js, null);
    }
}
