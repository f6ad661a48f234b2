// Small working replacement of the work scheduler's periodic work request.
package I0;

public final class C_2 {
    public final Q0.o_2 a;

    public C_2(Q0.o_2 workSpec) {
        this.a = workSpec;
    }
}
