package unnamed;

import java.util.concurrent.locks.LockSupport;

/** Takes the tasks a closed loop refuses and runs them on a daemon thread of its own. */
public final class FallbackLoop extends EventLoop {
    public static final FallbackLoop INSTANCE = new FallbackLoop();

    private Thread thread;

    /** Started when first needed; parks while idle until enqueue wakes it. */
    @Override
    public synchronized Thread getThread() {
        if (thread == null) {
            thread = new Thread(() -> {
                while (true) {
                    if (processNextEvent() != 0) LockSupport.park(this);
                }
            }, "FallbackLoop");
            thread.setDaemon(true);
            thread.start();
        }
        return thread;
    }
}
