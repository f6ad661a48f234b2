// Stand-in for the invalidation tracker's observer wrapper (only cast to).
package f0;

public final class m_2 {
}
