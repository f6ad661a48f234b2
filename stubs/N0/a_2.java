// Stand-in for the work scheduler's constraint listener (a tracker's listeners are of this type).
package N0;

public interface a_2 {
}
