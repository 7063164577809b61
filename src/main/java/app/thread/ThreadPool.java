package app.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one pool the whole app hands its background work to (database, file and MediaStore jobs).
 * Callers post their results back to the main thread themselves.
 */
public final class ThreadPool {
    private static final ThreadPoolExecutor EXECUTOR = createExecutor();

    private ThreadPool() {
    }

    /**
     * The shared executor. It is a ThreadPoolExecutor, so its task counts tell when all queued work
     * has run.
     */
    public static ThreadPoolExecutor getExecutor() {
        return EXECUTOR;
    }

    /**
     * A few workers (2 to 4, by processor count) with an unbounded queue, so no task is ever
     * rejected. Idle workers end after 30 s, and they are daemon threads so they never keep the
     * process alive.
     */
    private static ThreadPoolExecutor createExecutor() {
        int size = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "gallery-pool-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
