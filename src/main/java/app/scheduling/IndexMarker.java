/*
 * Holds one fixed int index. The queue core stores it in a slot whose element a producer has
 * reserved but not yet written.
 */
package app.scheduling;

public final class IndexMarker {

    public final int index;

    public IndexMarker(int index) {
        this.index = index;
    }
}
