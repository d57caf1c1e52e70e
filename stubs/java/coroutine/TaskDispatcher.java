package coroutine;

import context.ExecutionContext;

/** Stand-in for kotlinx.coroutines.CoroutineDispatcher, which app.scheduling names. */
public abstract class TaskDispatcher implements ExecutionContext {
    public abstract void dispatch(ExecutionContext context, Runnable runnable);

    public boolean isDispatchNeeded() {
        return true;
    }
}
