/*
 * Runs submitted tasks through an underlying dispatcher with at most `parallelism` workers at
 * once. dispatch queues each task and starts a worker only while the count is below the limit.
 * Each worker is this object's own run loop, submitted to the underlying dispatcher.
 * `runningWorkers` is changed only under `lock`, and a worker gives back its slot only after
 * seeing an empty queue under that lock.
 */
package app.scheduling;

import kotlin.coroutines.CoroutineContext;

import coroutine.Delay;
import coroutine.ExceptionHandling;
import coroutine.TaskDispatcher;

public final class LimitedWorkerDispatcher extends TaskDispatcher implements Runnable, Delay {

    public final TaskDispatcher dispatcher;
    public final int parallelism;
    private volatile int runningWorkers;
    public final LockFreeTaskQueue queue;
    public final Object lock = new Object();

    public LimitedWorkerDispatcher(TaskDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        this.queue = new LockFreeTaskQueue();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        this.queue.addLast(runnable);
        // This unlocked check skips the lock when all workers are busy. A running worker will
        // still pick up the task just queued.
        if (this.runningWorkers >= this.parallelism) {
            return;
        }
        synchronized (this.lock) {
            if (this.runningWorkers >= this.parallelism) {
                return;
            }
            this.runningWorkers++;
        }
        // The worker slot is reserved before the loop is submitted, so concurrent calls cannot
        // start more than `parallelism` workers.
        this.dispatcher.dispatch(this, this);
    }

    @Override
    public final void run() {
        while (true) {
            int batchCount = 0;
            while (true) {
                Runnable runnable = (Runnable) this.queue.removeFirstOrNull();
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable error) {
                        ExceptionHandling.handle(error);
                    }
                    batchCount++;
                    // Yield the thread after a batch of 16 tasks if the underlying dispatcher asks for it
                    if (batchCount >= 16 && this.dispatcher.isDispatchNeeded()) {
                        // The loop re-submits itself and keeps its worker slot. After 16 tasks it
                        // returns without decrementing, and the new submission continues the same
                        // worker.
                        this.dispatcher.dispatch(this, this);
                        return;
                    }
                } else {
                    // The decrement and the size check share the lock with dispatch. A task queued
                    // just after the empty poll therefore either sees a free slot and starts a
                    // worker, or is found here, and the slot is taken back.
                    synchronized (this.lock) {
                        this.runningWorkers--;
                        if (this.queue.size() == 0) {
                            return;
                        }
                        this.runningWorkers++;
                        batchCount = 0;
                    }
                }
            }
        }
    }
}
