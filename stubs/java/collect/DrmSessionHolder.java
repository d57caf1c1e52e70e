// Stand-in for the empty subtitle-configuration list (Guava ImmutableList.of()) of the inlined MediaItem build.
package collect;

public final class DrmSessionHolder {
    public static final DrmSessionHolder EMPTY = new DrmSessionHolder();
}
