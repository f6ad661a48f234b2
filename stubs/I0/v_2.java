// Small working replacement of the work scheduler's one-time work request.
package I0;

public final class v_2 {
    public final Q0.o_2 a;

    public v_2(Q0.o_2 workSpec) {
        this.a = workSpec;
    }
}
