package coroutine;

/** Stand-in for kotlinx.coroutines' DefaultDelay holder; app.scheduling reads its marker constant. */
public final class DefaultCapability {
    public static final int state = 0;
}
