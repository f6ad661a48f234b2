// Stand-in for the work scheduler's dependency (a work waiting for a prerequisite) entity.
package Q0;

public final class a_2 {
    public final String workSpecId;
    public final String prerequisiteId;

    public a_2(String workSpecId, String prerequisiteId) {
        this.workSpecId = workSpecId;
        this.prerequisiteId = prerequisiteId;
    }
}
