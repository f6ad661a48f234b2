// Small working replacement of the work scheduler's one-time request builder.
package I0;

public final class u_2 extends F_2 {
    public u_2(Class workerClass) {
        super(workerClass);
    }

    @Override
    public Object c() {
        return new v_2(c);
    }
}
