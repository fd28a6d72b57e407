/*
 * Each time a page finishes loading, the base WebViewClient handling runs first, then the activity
 * is asked to refill the page's safe-area values.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmetia.demo.MainActivity;

/** 页面加载完(window.__safeTop 已注册)后回填安全区。 */
public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.updateSafeArea();
    }
}
