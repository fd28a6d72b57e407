/*
 * Outlines a view as an oval filling its bounds, so a square view clips to a circle.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** 轮廓是铺满视图的椭圆(正方形视图即圆)，用来把相机层裁成圆形。 */
public final class CircleOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
