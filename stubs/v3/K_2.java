// Stand-in for the web-view plugin's call result (ResultCompat): the value b, or the failure c
// with d set.
package v3;

public final class K_2 {
    public final Object b;
    public final Throwable c;
    public final boolean d;

    public K_2(Object value, Throwable failure) {
        this.b = value;
        this.c = failure;
        this.d = failure != null;
    }
}
