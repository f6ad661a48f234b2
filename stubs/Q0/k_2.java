// Stand-in for the work scheduler's work-name entity.
package Q0;

public final class k_2 {
    public final String name;
    public final String workSpecId;

    public k_2(String name, String workSpecId) {
        this.name = name;
        this.workSpecId = workSpecId;
    }
}
