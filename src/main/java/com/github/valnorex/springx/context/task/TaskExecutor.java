/*
 * A fixed-size thread pool that the context can dispose of, cancelling any queued work that never
 * started.
 */
package com.github.valnorex.springx.context.task;

import com.github.valnorex.springx.context.DisposableBean;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor implements DisposableBean {

    public TaskExecutor(int corePoolSize, int maximumPoolSize) {
        // Keep-alive is zero and the queue is unbounded, so submissions are queued rather than
        // rejected once all core threads are busy.
        super(corePoolSize, maximumPoolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
    @Override
    public void destroy() {
        // shutdownNow interrupts running workers and hands back tasks still queued; each is then
        // cancelled, so anyone waiting on its Future is released.
        for (Runnable runnable : this.shutdownNow()) {
            this.cancelRemainingTask(runnable);
        }
    }

    protected void cancelRemainingTask(Runnable task) {
        if (task instanceof Future) {
            ((Future<?>) task).cancel(true);
        }

    }

}
