/*
 * Lets page script read the running version, start a background install of an update, and switch
 * to an installed version. apply reads ready, which holds the installed version waiting for a
 * switch. It copies that version's build number and folder into HotUpdate's shared state and loads
 * its index page on the UI thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.jalmetia.demo.MainActivity;

/** window.XPHot：查版本、后台拉取安装热更新、切到装好的版本。 */
public final class HotBridge extends ContextOwner {
    public final MainActivity activity;
    /** 已装好、等 apply 切换的版本。 */
    public volatile UpdateResult ready;

    public HotBridge(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @JavascriptInterface
    public int rev() {
        return HotUpdate.rev;
    }

    /** 后台装一次；结果经 window.xpHot(json) 回报给页面。 */
    @JavascriptInterface
    public void update(String baseUrl) {
        new UpdateHost(this, baseUrl).start();
    }

    /** 直接加载装好的版本(重启页面会恢复旧页面)。 */
    @JavascriptInterface
    public void apply() {
        // Read once into a local, so the value used on the UI thread cannot change if ready is
        // replaced meanwhile.
        final UpdateResult r = ready;
        if (r == null) return;
        activity.runOnUiThread(() -> {
            HotUpdate.rev = r.build;
            HotUpdate.hotDir = r.index.getParentFile();
            activity.webView.loadUrl("file://" + r.index.getAbsolutePath());
        });
    }
}
