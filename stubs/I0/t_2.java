// Stand-in for the work scheduler's required network type.
package I0;

public enum t_2 {
    NOT_REQUIRED, CONNECTED
}
