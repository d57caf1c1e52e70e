package app.ui;

/** 以 label 作为 toString 的通用项 */
public final class NamedItem {

    public String label;
    public String value;
    public String key;

    @Override
    public final String toString() {
        // Returns null while label is unset.
        return label;
    }
}
