/*
 * Exposes device checks, a touch-guard switch and the liveness check to page script as
 * JavaScript-interface methods backed by the activity. check merges the findings of four
 * environment checks into one JSON array. guard only sets a flag on the activity. live starts the
 * liveness activity and returns at once, so its outcome reaches the page later.
 */
package unnamed;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalmetia.demo.LivenessActivity;
import com.jalmetia.demo.MainActivity;

import org.json.JSONArray;

/** window.XPGuard：设备检查、触摸守卫、活体检测。 */
public final class GuardBridge implements GuardController {
    public final MainActivity activity;

    public GuardBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** 所有检查发现的问题，合成一个 JSON 数组；没有问题时为 "[]"。 */
    @JavascriptInterface
    @Override
    public String check() {
        JSONArray all = new JSONArray();
        JSONArray[] parts = {
            EnvironmentSecurityChecker.checkTampering(activity),
            EnvironmentSecurityChecker.checkEmulator(activity),
            EnvironmentSecurityChecker.checkRemoteControl(activity),
            EnvironmentSecurityChecker.checkAutomation(activity),
        };
        for (JSONArray part : parts) {
            // opt copies each element as it is, keeping the order of the checks and the order of
            // the findings within each check.
            for (int i = 0; i < part.length(); i++) all.put(part.opt(i));
        }
        return all.toString();
    }

    @JavascriptInterface
    @Override
    public void guard(boolean on) {
        activity.guardEnabled = on;
    }

    /** 结果由 MainActivity.onActivityResult(REQ_LIVE) 递回 window.xpLive。 */
    @JavascriptInterface
    @Override
    public void live() {
        activity.startActivityForResult(new Intent(activity, LivenessActivity.class), MainActivity.REQ_LIVE);
    }
}
