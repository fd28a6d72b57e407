/*
 * Static helpers for adaptive icons: one layers a background and foreground drawable into an
 * AdaptiveIconDrawable, the other wraps a bitmap as an adaptive Icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

public abstract class AdaptiveIconHelper {
    public static Drawable createAdaptiveDrawable(Drawable back, Drawable front) {
        return new AdaptiveIconDrawable(back, front);
    }

    public static Icon createAdaptiveIcon(Bitmap bm) {
        return Icon.createWithAdaptiveBitmap(bm);
    }
}
