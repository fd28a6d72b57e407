package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs submitted tasks on worker threads, as many as the blocking ones need. */
public final class TaskScheduler {
    private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "TaskScheduler");
        t.setDaemon(true);
        return t;
    });

    public void submit(Runnable task, int mode, boolean tailDispatch) {
        workers.execute(task);
    }
}
