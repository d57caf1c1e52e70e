package sequence;

import java.util.Iterator;

/** Stand-in for kotlin.sequences.Sequence, which app.scheduling names. */
public interface Sequence {
    Iterator iterator();
}
