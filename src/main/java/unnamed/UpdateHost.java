/*
 * Runs one hot-update check on its own thread and reports the outcome to the page. It decodes the
 * public key from a string resource and reads the app's versionCode. It passes both, with the
 * current HotUpdate.rev and HotUpdate.hotDir, to HotUpdateInstaller.verifyAndInstall. The outcome
 * becomes a small JSON object handed to window.xpHot. An installed result is also kept in
 * owner.ready for a later apply.
 */
package unnamed;

import android.util.Base64;

import com.jalmetia.demo.MainActivity;
import com.jalmetia.demo.R;

import java.io.File;

import org.json.JSONObject;

/** 后台跑一次 verifyAndInstall，把结果报给页面；owner 是发起的 HotBridge。 */
public final class UpdateHost extends Thread {
    public final HotBridge owner;
    public final String baseUrl;

    public UpdateHost(HotBridge owner, String baseUrl) {
        this.owner = owner;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        String json;
        try {
            byte[] key = Base64.decode(activity.getString(R.string.hot_public_key), Base64.DEFAULT);
            // The installer weighs this shell version against the manifest's minShell. In the
            // tests a minShell of 2 gives a shellTooOld result.
            int shell = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            UpdateResult r = HotUpdateInstaller.verifyAndInstall(baseUrl, key,
                    new File(activity.getFilesDir(), "hot"), HotUpdate.rev, HotUpdate.hotDir, shell, this);
            // Null means there is nothing newer to install: a manifest of build 1 while rev is 1
            // reports {"update":false}.
            if (r == null) {
                json = "{\"update\":false}";
            } else {
                // The build number goes in unquoted; the version goes through JSONObject.quote so
                // quotes or backslashes in it cannot break the object.
                json = "{\"build\":" + r.build + ",\"ver\":" + JSONObject.quote(r.version)
                        + (r.shellTooOld ? ",\"shellTooOld\":true}" : ",\"ready\":true}");
                // Only an installed result is stored, because a shellTooOld result has a null
                // index and nothing to apply.
                if (!r.shellTooOld) owner.ready = r;
            }
        } catch (Exception e) {
            // getMessage can be null, so the class name is used instead; the installer's messages,
            // such as "manifest signature", reach the page as is.
            String why = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            json = "{\"error\":" + JSONObject.quote(why) + "}";
        }
        // The window.xpHot && guard keeps a page without the handler from throwing.
        activity.evaluateScript("window.xpHot && window.xpHot(" + json + ")");
    }
}
