/*
 * Decides a back press from the page's reply to a script: only the JSON string "1" keeps the
 * activity, and any other reply, null included, finishes it.
 */
package unnamed;

import android.webkit.ValueCallback;

import com.jalmetia.demo.MainActivity;

/** 页面答 "1" 表示自己处理了返回；否则照默认返回，结束页面。 */
public final class BackPressCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        // evaluateJavascript hands the result JSON-quoted.
        if (!"\"1\"".equals(value)) activity.finish();
    }
}
