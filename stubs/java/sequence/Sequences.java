package sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for kotlin.sequences' toList(). */
public final class Sequences {
    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
