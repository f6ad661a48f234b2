// Stand-in for the work scheduler's wrapper of an optional network request (a).
package R0;

public final class e_2 {
    public final Object a;

    public e_2(Object networkRequest) {
        this.a = networkRequest;
    }
}
