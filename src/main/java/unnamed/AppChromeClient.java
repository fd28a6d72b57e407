/*
 * Connects a page's file input to the system chooser, whose result the activity routes back
 * through the callback stored here.
 */
package unnamed;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalmetia.demo.MainActivity;

/** 页面选文件：回调存进 activity.filePathCallback，结果由 onActivityResult(REQ_FILE) 递回。 */
public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
            FileChooserParams params) {
        // Stored before the chooser starts, so the result handler can find it.
        activity.filePathCallback = callback;
        activity.startActivityForResult(params.createIntent(), MainActivity.REQ_FILE);
        // True tells WebView that the callback will be answered later.
        return true;
    }
}
