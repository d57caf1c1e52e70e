package sequence;

import java.util.Iterator;

/** Stand-in for kotlin's Iterator.asSequence(): a sequence over one iterator. */
public final class IteratorSequence implements Sequence {
    private final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    public Iterator iterator() {
        return iterator;
    }
}
