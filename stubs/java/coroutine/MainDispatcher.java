package coroutine;

/** Stand-in for kotlinx.coroutines.MainCoroutineDispatcher, which app.scheduling names. */
public abstract class MainDispatcher extends TaskDispatcher {
}
