/*
 * Hosts the app as a full-screen WebView and connects it to native features. onCreate picks the
 * page to load: a hot-update directory under files/hot when its version beats the build number of
 * the bundled assets, otherwise the bundled www assets. It records that choice in HotUpdate's
 * static rev and hotDir. The page reaches native code through the XPHot and XPGuard bridges.
 * Native code calls back into page-registered window functions for liveness results, guard events,
 * the safe top inset and back handling. Lifecycle callbacks are forwarded to the WebView, and the
 * immersive flags are reapplied on resume and focus.
 */
package com.jalmetia.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.AppChromeClient;
import unnamed.AppWebViewClient;
import unnamed.BackPressCallback;
import unnamed.DisplayCutoutHelper;
import unnamed.GuardBridge;
import unnamed.GuardController;
import unnamed.HotBridge;
import unnamed.HotUpdate;
import unnamed.HotUpdateInstaller;
import unnamed.PostedRunnable;
import unnamed.ScriptRunnable;
import unnamed.TextUtil;
import unnamed.UpdateWebViewListener;

public class MainActivity extends Activity {

    public WebView webView;
    /**
     * Pending file chooser callback; onActivityResult delivers to it once and then clears it.
     */
    public ValueCallback filePathCallback;
    public static final int REQ_FILE = 4101;
    /**
     * Request code for the liveness activity, whose result is forwarded to window.xpLive.
     */
    public static final int REQ_LIVE = 4102;

    /** 开着时才检查触摸是否被遮挡或被注入(见 dispatchTouchEvent)。 */
    public boolean guardEnabled;

    /**
     * Holds the same GuardBridge instance that is registered as XPGuard, so native code reaches
     * the object the page talks to.
     */
    public GuardController guardBridge;

    /** 事件上报的去抖：800ms 内只报一次。 */
    public long lastEventTime;

    /** 事件上报：JS 侧 xpGuardEvent(kind)，kind 如 overlay / inject。 */
    public final void reportGuardEvent(String kind) {
        // With reports at 1000 and 1500 ms, the second is dropped. One at 1900 ms goes through,
        // because the window is measured from the last report sent, not from the last attempt.
        long now = SystemClock.elapsedRealtime();
        if (now - lastEventTime < 800) return;
        lastEventTime = now;
        evaluateScript("window.xpGuardEvent && window.xpGuardEvent('" + kind + "')");
    }

    /** 把一段 JS 投递到 WebView 所在线程执行。 */
    public final void evaluateScript(final String js) {
        // Reads the field once, so the null check and the post use the same WebView.
        final WebView target = webView;
        if (target == null) return;
        target.post(new ScriptRunnable(0, this, js));
    }

    /**
     * 告诉 JS 顶部安全区(dp)：取 dimen 状态栏高度、insets 顶部和刘海安全区中最大的那个。
     */
    public final void updateSafeArea() {
        if (webView == null) return;
        int statusBar = 0;
        // Looks up the platform's status bar height resource; if it is missing, the value stays 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) statusBar = getResources().getDimensionPixelSize(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets wi = webView.getRootWindowInsets();
            if (wi != null) {
                statusBar = Math.max(statusBar, wi.getSystemWindowInsetTop());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wi.getDisplayCutout() != null) {
                    statusBar = Math.max(statusBar, wi.getDisplayCutout().getSafeInsetTop());
                }
            }
        }
        // Pixels are converted to dp for the page: 96px at density 3 gives 32.0. The division is
        // done in float, so fractions reach JS.
        float density = getResources().getDisplayMetrics().density;
        // 回填 JS：函数由页面注册在 window.__safeTop。
        webView.evaluateJavascript(
            "window.__safeTop && window.__safeTop(" + (statusBar / density) + ")", null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 常亮
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 内容铺到系统栏后面，顶边避让交给 JS(见 updateSafeArea)。
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing the translucent status flag and adding this flag are both needed for the status
        // bar color set below to take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT); // 透明：靠 JS 侧自己避让，不指望系统栏染色
        w.setNavigationBarColor(Color.BLACK);
        // 刘海屏：允许内容画进切口区。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = w.getAttributes();
            // From Android R the ALWAYS mode is used; on P and Q it is SHORT_EDGES.
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(lp,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            w.setAttributes(lp);
        }

        // ── WebView ──
        webView = new WebView(this);
        webView.setBackgroundColor(0xFF06070C);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // 媒体播放需要用户手势才开始
        s.setMediaPlaybackRequiresUserGesture(true);
        // 字号固定 100%：不吃系统字体设置——游戏 UI 的字和按钮由 CSS 定死，
        // 不该被用户的系统「超大字体」冲垮排版。
        s.setTextZoom(100);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(false);
        s.setAllowFileAccess(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        webView.setWebChromeClient(new AppChromeClient(this));
        webView.setWebViewClient(new AppWebViewClient(this));

        setContentView(webView);
        // 沉浸式：隐藏导航条，布局铺满，粘性显示
        webView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // 注册桥：JS 调 window.XPHot.xxx()
        webView.addJavascriptInterface(new HotBridge(this), "XPHot");

        // 注册反作弊桥：JS 调 window.XPGuard.xxx()
        webView.addJavascriptInterface(guardBridge = new GuardBridge(this), "XPGuard");

        /* 加载选址：
         *   热更新版比内置新且有 index.html → 从 files/hot/vN/ 加载
         *   否则                        → 用回内置，顺手删掉本地残留的热文件 */
        File hotDir = new File(getFilesDir(), "hot");
        // Build number read from the build field of the bundled www/hot.json; any failure leaves
        // it at 0.
        int bundled = 0;
        try {
            bundled = HotUpdateInstaller.parseJsonInt(HotUpdate.readText(getAssets().open("www/hot.json")), "build");
        } catch (Exception ignored) {}
        // Active hot version read from files/hot/current.txt. A missing or non-numeric file leaves
        // 0, which never beats a bundled build of 0 or more.
        int hotVer = 0;
        try {
            hotVer = Integer.parseInt(HotUpdate.readText(new FileInputStream(new File(hotDir, "current.txt"))).trim());
        } catch (Exception ignored) {}
        File curDir = new File(hotDir, TextUtil.concat(hotVer, "v"));
        // With bundled build 12, a current.txt holding 15 and index.html present, the hot copy
        // loads. A value of 12, or a missing index.html, falls back to the assets.
        boolean hotWins = hotVer > bundled && new File(curDir, "index.html").isFile();
        String url;
        if (hotWins) {
            // 清旧留新：把不是当前版本的目录删掉，免得反复更新把 files/ 撑爆。
            File[] dirs = hotDir.listFiles();
            if (dirs != null) {
                // Only directories are pruned, so current.txt and any other plain files in hot are
                // kept.
                for (File stale : dirs) {
                    if (stale.isDirectory() && !stale.equals(curDir))
                        HotUpdateInstaller.deleteRecursively(stale);
                }
            }
            HotUpdate.rev = hotVer;
            HotUpdate.hotDir = curDir;
            // HotUpdate's statics are set before the page is loaded.
            url = "file://" + new File(curDir, "index.html").getAbsolutePath();
        } else {
            // The fallback removes the whole hot directory, current.txt included, so a leftover
            // pointer cannot win on the next start.
            HotUpdateInstaller.deleteRecursively(hotDir);
            HotUpdate.rev = bundled;
            HotUpdate.hotDir = null;
            url = "file:///android_asset/www/index.html";
        }

        // After recreation the WebView's saved history is restored instead of reloading the start
        // page.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }

        // 查 WebView 内核主版本号，低于 58 就弹窗劝升级
        int webViewMajor = -1;
        try {
            String ver = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the WebView package's versionName is used. Otherwise, or when it
                // is missing, the Chrome/N token of the default user agent is used.
                PackageInfo pi = WebView.getCurrentWebViewPackage();
                if (pi != null) ver = pi.versionName;
            }
            if (ver == null) {
                Matcher m = Pattern
                    .compile("Chrome/(\\d+)").matcher(WebSettings.getDefaultUserAgent(this));
                if (m.find()) ver = m.group(1);
            }
            if (ver != null) {
                // Only the leading digits count: 57.0.2987.132 yields 57 and shows the dialog,
                // while 58 or higher does not. A failure or an unparseable version leaves -1, and
                // then no dialog is shown.
                Matcher m = Pattern.compile("^(\\d+)").matcher(ver);
                if (m.find()) webViewMajor = Integer.parseInt(m.group(1));
            }
        } catch (Throwable ignored) { webViewMajor = -1; }
        if (webViewMajor >= 0 && webViewMajor < 58) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.webview_old_title)
                .setMessage(getString(R.string.webview_old_msg, webViewMajor, 58))
                .setPositiveButton(R.string.webview_update, new UpdateWebViewListener(this))
                .setNegativeButton(R.string.webview_later, null)
                .show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
        // 每次回到前台重挂沉浸式
        webView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            webView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            webView.postDelayed(new PostedRunnable(2, this), 300);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时检查：窗口被遮挡时收到的触摸报 overlay，不是来自真实物理设备的触摸报 inject。
        if (guardEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            try {
                // Only ACTION_DOWN is checked, so each gesture is checked at most once, and
                // overlay takes priority over inject when both hold.
                boolean overlayed = (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
                InputDevice dev = ev.getDevice();
                // A touch counts as injected unless it has a positive device id and a real,
                // non-virtual input device.
                boolean injected = !(ev.getDeviceId() > 0 && dev != null && !dev.isVirtual());
                if (overlayed) reportGuardEvent("overlay");
                else if (injected) reportGuardEvent("inject");
            } catch (Throwable ignored) {}
        }
        // The event is always dispatched normally; the check only reports.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_LIVE) {
            // 活体检测结果递回给 JS。
            boolean ok = resultCode == Activity.RESULT_OK && data != null
                    && data.getBooleanExtra("ok", false);
            // A missing intent reports 已取消 as the reason. JSONObject.quote turns why into a
            // quoted, escaped JS string literal.
            String why = data == null ? "已取消" : data.getStringExtra("why");
            evaluateScript("window.xpLive && window.xpLive(" + ok + "," + JSONObject.quote(why == null ? "" : why) + ")");
            return;
        }
        // Any other request code, or a file result with no pending callback, is ignored.
        if (requestCode != REQ_FILE || filePathCallback == null) return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            results = new Uri[]{ data.getData() };
        }
        // A cancelled pick or empty result passes null. The callback is then dropped so it cannot
        // be answered twice.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public final void onBackPressed() {
        // 先问 JS 要不要自己处理返回
        if (webView == null) { super.onBackPressed(); return; }
        // The script yields '1' when window.__back returns truthy and '0' otherwise, including
        // when no handler is registered; BackPressCallback receives that string.
        webView.evaluateJavascript("(window.__back && window.__back()) ? '1' : '0'",
            new BackPressCallback(this));
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Loading is stopped and the WebView destroyed before super.onDestroy runs.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView history that onCreate restores on recreation.
        webView.saveState(outState);
    }
}
