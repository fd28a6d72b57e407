/*
 * Routes each submitted Runnable to one of three destinations chosen once at construction. Kind 0
 * wraps it and hands it to an Executor, kind 1 posts it to a Handler, and any other kind posts it
 * to a LooperHandler. The no-argument constructor picks the last kind, built on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class DispatchingExecutor implements Executor {

    // 0: wrap and hand to an Executor, 1: post to a Handler, otherwise post to the main-looper handler
    public final int kind;
    /**
     * The runtime type must match kind, because execute casts target according to kind and throws
     * ClassCastException on a mismatch.
     */
    public final Object target;

    public DispatchingExecutor() {
        this.kind = 2;
        this.target = new LooperHandler(Looper.getMainLooper());
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                ((Executor) this.target).execute(new WrappedRunnable(runnable, 0));
                return;
            }
            case 1: {
                ((Handler) this.target).post(runnable);
                return;
            }
            default: {
                ((LooperHandler) this.target).post(runnable);
                return;
            }
        }
    }

    /**
     * Nothing checks here that target fits kind, so a wrong pairing only shows up on the first
     * execute call.
     */
    public DispatchingExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
