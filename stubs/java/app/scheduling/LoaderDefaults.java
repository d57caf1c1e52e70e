package app.scheduling;

/** Stand-in for kotlinx.coroutines' loader defaults holder; MainDispatchers reads its marker constant. */
public final class LoaderDefaults {
    public static final int state = 0;
}
