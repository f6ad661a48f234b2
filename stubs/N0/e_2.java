// Stand-in for the work scheduler's constraint controller: a builds the flow of states for the
// constraints, b tells whether a work spec is subject to this controller.
package N0;

public interface e_2 {
    b4.c_2 a(I0.e_2 constraints);

    boolean b(Q0.o_2 workSpec);
}
