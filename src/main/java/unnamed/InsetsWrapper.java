package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Window insets as the app sees them; impl keeps the platform insets. */
public final class InsetsWrapper {
    public final PlatformInsetsImpl impl;

    private InsetsWrapper(WindowInsets insets) {
        impl = new WindowInsetsImpl(this, insets);
    }

    /** The view the insets were dispatched to may be null. */
    public static InsetsWrapper wrap(WindowInsets insets, View view) {
        return new InsetsWrapper(insets);
    }
}
