package sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** Stand-in for the sequence that kotlin's Iterator.asSequence() wraps around one iterator. */
public final class IteratorSequence implements Sequence {
    private final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    public Iterator iterator() {
        return iterator;
    }
}
