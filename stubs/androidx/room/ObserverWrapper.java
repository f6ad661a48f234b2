// Stand-in for the invalidation tracker's observer wrapper (only cast to).
package androidx.room;

public final class ObserverWrapper {
}
