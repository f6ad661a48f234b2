// Stand-in for the work scheduler's system-id entity.
package Q0;

public final class g_2 {
    public final String workSpecId;
    public final int systemId;

    public g_2(String workSpecId, int systemId) {
        this.workSpecId = workSpecId;
        this.systemId = systemId;
    }
}
