package coroutine;

/** Stand-in for kotlinx.coroutines' Delay capability marker, which app.scheduling names. */
public interface Delay {
}
