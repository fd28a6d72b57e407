package unnamed;

import android.view.WindowInsets;

/** Window insets backed by the platform WindowInsets. */
public abstract class PlatformInsetsImpl {
    public final InsetsWrapper host;
    public final WindowInsets platformInsets;

    public PlatformInsetsImpl(InsetsWrapper host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    /** These insets shrunk by the given amounts. */
    public abstract InsetsWrapper inset(int left, int top, int right, int bottom);

    public abstract void applyInsets(InsetValues statusBars);
}
