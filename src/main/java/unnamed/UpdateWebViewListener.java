/*
 * Dialog button handler that opens the store listing of the WebView package. It uses a market: URI
 * when some app can take it, and otherwise the web URL of the same listing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalmetia.demo.MainActivity;

/** 「去更新」：打开 Android System WebView 的商店页；没有商店应用时开网页版。 */
public final class UpdateWebViewListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public UpdateWebViewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.webview"));
        // A null resolveActivity means no installed app handles the market: scheme; starting the
        // intent unchanged would then throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
        }
        activity.startActivity(intent);
    }
}
