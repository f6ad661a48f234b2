// Stand-in for the work scheduler's constraints state, the value a constraint flow sends.
package M0;

public final class c_2 {
}
