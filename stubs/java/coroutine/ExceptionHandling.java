package coroutine;

/** Stand-in for kotlinx.coroutines' handleCoroutineException: hands the error to the thread's handler. */
public final class ExceptionHandling {
    public static void handle(Throwable th) {
        Thread t = Thread.currentThread();
        t.getUncaughtExceptionHandler().uncaughtException(t, th);
    }
}
