package coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** Stand-in for kotlinx.coroutines.CoroutineDispatcher, which app.scheduling names. */
public abstract class TaskDispatcher extends AbstractCoroutineContextElement {
    protected TaskDispatcher() {
        super(ContinuationInterceptor.Key);
    }

    public abstract void dispatch(CoroutineContext context, Runnable runnable);

    /**
     * Has no context parameter, unlike kotlinx.coroutines' isDispatchNeeded(context), whose
     * default is also true.
     */
    public boolean isDispatchNeeded() {
        return true;
    }
}
