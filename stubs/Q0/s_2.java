// Stand-in for the work scheduler's work-tag entity.
package Q0;

public final class s_2 {
    public final String tag;
    public final String workSpecId;

    public s_2(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
