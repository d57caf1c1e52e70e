package marker;

/** Stand-in for kotlinx.coroutines' Symbol: a named marker object. */
public final class NamedMarker {
    public final String name;
    public final int kind;

    public NamedMarker(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public String toString() {
        return "<" + name + ">";
    }
}
