/*
 * Base class that keeps the Context given at construction for subclasses to use.
 */
package unnamed;

import android.content.Context;

/** 持有 Context 的对象；热更新安装时用它读壳自带的 assets。 */
public abstract class ContextOwner {
    public final Context context;

    protected ContextOwner(Context context) {
        this.context = context;
    }
}
