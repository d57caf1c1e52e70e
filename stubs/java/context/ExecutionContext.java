package context;

/** Stand-in for kotlin's CoroutineContext, which app.scheduling names; only the type is used. */
public interface ExecutionContext {
}
