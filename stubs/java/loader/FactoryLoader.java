package loader;

import app.scheduling.MainDispatcherFactory;

import java.util.Iterator;
import java.util.ServiceLoader;

/** Stand-in for kotlinx.coroutines' FastServiceLoader: the MainDispatcherFactory services on the class path. */
public final class FactoryLoader {
    public static Iterator loadFactories() {
        return ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator();
    }
}
