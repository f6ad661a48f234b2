// Stand-in for the work scheduler's conversion of a work state to the int stored in workspec.state.
package a;

public final class a_2 {
    public static int R(I0.D_2 state) {
        return state.ordinal();
    }
}
