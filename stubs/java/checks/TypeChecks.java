// Stand-in for R8's throw helper in inlined library loops over lists the app leaves empty.
package checks;

public final class TypeChecks {
    public static void fail(Object unexpected) {
        throw new IllegalStateException("unexpected " + unexpected);
    }
}
