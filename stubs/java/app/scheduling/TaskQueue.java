package app.scheduling;

/** Stand-in for kotlinx.coroutines' LockFreeTaskQueue: a queue over LockFreeTaskQueue rings, moving to the next ring when one fills. */
public final class TaskQueue {
    private volatile LockFreeTaskQueue core = new LockFreeTaskQueue(8, false);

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
            LockFreeTaskQueue c = core;
            Object o = c.removeFirstOrNull();
            if (o != LockFreeTaskQueue.REMOVED_FROZEN) {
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
