/*
 * Sets the main dispatcher once, during class initialisation. It loads every MainDispatcherFactory
 * through FactoryLoader, takes the one with the highest load priority, and asks it to build the
 * dispatcher from the full factory list. The static initialiser is the only code here, and all
 * reads of `mainDispatcher` depend on it succeeding.
 */
package app.scheduling;

import coroutine.MainDispatcher;

import loader.FactoryLoader;

import sequence.IteratorSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.ConstrainedOnceSequence;

import java.util.Iterator;
import java.util.List;

public abstract class MainDispatchers {
    public static final MainDispatcher mainDispatcher;

    static {
        MainDispatcher dispatcher = null;
        String fastServiceLoader = null;
        try {
            // The property read is wrapped so that a SecurityException leaves the value null and
            // does not stop initialisation.
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (final SecurityException e) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator iterator = FactoryLoader.loadFactories();
        IteratorSequence iteratorSequence = new IteratorSequence(iterator);
        Sequence factorySequence = iteratorSequence;
        // The sequence is wrapped so it can be iterated only once, and it is collected into a list
        // right away. That list is walked for the choice and also passed to createDispatcher.
        List factories = SequencesKt.toList(!(factorySequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence(iteratorSequence) : factorySequence);
        Iterator factoryIterator = factories.iterator();
        Object best;
        if (!factoryIterator.hasNext()) {
            best = null;
        } else {
            best = factoryIterator.next();
            if (factoryIterator.hasNext()) {
                // Pick the factory with the highest load priority
                int loadPriority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    Object next = factoryIterator.next();
                    int nextPriority = ((MainDispatcherFactory) next).getLoadPriority();
                    // The comparison is strict, so on a tie the factory found first is kept.
                    if (loadPriority < nextPriority) {
                        best = next;
                        loadPriority = nextPriority;
                    }
                } while (factoryIterator.hasNext());
            }
        }
        MainDispatcherFactory mainDispatcherFactory = (MainDispatcherFactory) best;
        Throwable failure = null;
        String hint = null;
        if (mainDispatcherFactory != null) {
            try {
                dispatcher = mainDispatcherFactory.createDispatcher(factories);
            } catch (Throwable error) {
                failure = error;
                // The hint is read only after a failure, and it is added to the message below when
                // it is not null.
                hint = mainDispatcherFactory.hintOnError();
            }
        }
        // With no factory or a failed creation, class initialisation throws, and every later use
        // of this class fails too. A failed creation carries its cause and the factory's hint.
        if (dispatcher != null) {
            mainDispatcher = dispatcher;
        } else if (failure != null) {
            throw new IllegalStateException("Module with the Main dispatcher had failed to initialize" + (hint != null ? ". " + hint : ""), failure);
        } else {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
    }

}
