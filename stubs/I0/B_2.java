// Small working replacement of the work scheduler's periodic request builder; the caller writes
// the interval (h) and flex (i) into the work spec itself.
package I0;

public final class B_2 extends F_2 {
    public B_2(Class workerClass) {
        super(workerClass);
    }

    @Override
    public Object c() {
        return new C_2(c);
    }
}
