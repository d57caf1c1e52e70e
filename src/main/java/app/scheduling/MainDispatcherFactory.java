/*
 * Describes a source of the main dispatcher. It builds the dispatcher from the full list of found
 * factories, reports a load priority for choosing among them, and gives a hint message to add when
 * creation fails.
 */
package app.scheduling;

import coroutine.MainDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface MainDispatcherFactory {
    MainDispatcher createDispatcher(List allFactories) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    int getLoadPriority();

    String hintOnError();
}
