/*
 * Wraps platform WindowInsets. inset shrinks them through the platform call and wraps the result
 * again with a null second argument. applyInsets does nothing with its input.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends PlatformInsetsImpl {

     public WindowInsetsImpl(InsetsWrapper windowInsetsCompat, WindowInsets windowInsets) {
          super(windowInsetsCompat, windowInsets);
     }

     @Override
     public InsetsWrapper inset(int left, int top, int right, int bottom) {
          return InsetsWrapper.wrap(this.platformInsets.inset(left, top, right, bottom), null);
     }

     @Override
     public void applyInsets(InsetValues statusBars) {
     }
}
