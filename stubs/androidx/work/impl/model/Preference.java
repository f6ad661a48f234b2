// Stand-in for the work scheduler's preference (a named long) entity.
package androidx.work.impl.model;

public final class Preference {
    public final String key;
    public final long value;

    public Preference(String key, long value) {
        this.key = key;
        this.value = value;
    }
}
