// Stand-in for the work scheduler's base constraint controller: a is its tracker.
package N0;

public class c_2 {
    public final O0.f_2 a;

    public c_2(O0.f_2 tracker) {
        this.a = tracker;
    }
}
