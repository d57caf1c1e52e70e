package sequence;

import java.util.Iterator;

/** Stand-in for kotlin's ConstrainedOnceSequence: a sequence that may be iterated once. */
public final class SingleUseSequence implements Sequence {
    private Sequence sequence;

    public SingleUseSequence(Sequence sequence) {
        this.sequence = sequence;
    }

    public synchronized Iterator iterator() {
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        Sequence s = sequence;
        sequence = null;
        return s.iterator();
    }
}
