// Stand-in for the work scheduler's preference (a named long) entity.
package Q0;

public final class d_2 {
    public final String key;
    public final long value;

    public d_2(String key, long value) {
        this.key = key;
        this.value = value;
    }
}
