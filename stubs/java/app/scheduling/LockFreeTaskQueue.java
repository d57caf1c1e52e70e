package app.scheduling;

/** Stand-in for kotlinx.coroutines' LockFreeTaskQueue: a queue over LockFreeTaskQueueCore rings, moving to the next ring when one fills. */
public final class LockFreeTaskQueue {
    private volatile LockFreeTaskQueueCore core = new LockFreeTaskQueueCore(8, false);

    /**
     * Takes a monitor lock here, unlike kotlinx.coroutines, whose queue moves to the next ring by
     * compare-and-set without locking.
     */
    public synchronized boolean addLast(Object element) {
        while (true) {
            int r = core.addLast(element);
            if (r == 0) {
                return true;
            }
            if (r == 2) {
                return false;
            }
            core = core.allocateNext();
        }
    }

    public Object removeFirstOrNull() {
        while (true) {
            LockFreeTaskQueueCore c = core;
            Object o = c.removeFirstOrNull();
            if (o != LockFreeTaskQueueCore.REMOVED_FROZEN) {
                return o;
            }
            synchronized (this) {
                if (core == c) {
                    core = c.allocateNext();
                }
            }
        }
    }

    public int size() {
        return core.size();
    }
}
