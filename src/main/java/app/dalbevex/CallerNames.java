/*
 * Stateless helper that chooses one display name from up to four candidate names while skipping
 * blank values and the bare number.
 */
package app.dalbevex;

/**
 * Picks the name shown for a caller from the names a lookup reply or a cached record offers.
 */
public final class CallerNames {
    private CallerNames() {
    }

    /**
     * Returns the first candidate that is non-blank and not just the number itself, trimmed. A
     * person is named by primaryName, then name, displayName and the first listed name; a business
     * or professional by its displayName first, then name, primaryName and the first listed name.
     * Returns "" when none qualifies, so callers can fall back to the number or a placeholder.
     */
    public static String resolveDisplayName(String entityType, String primaryName, String name, String displayName, String listedName, String phone) {
        // Only the exact string "person" selects the person order; null, "Person" or any other
        // type gets the business order.
        String[] candidates = "person".equals(entityType)
                ? new String[]{primaryName, name, displayName, listedName}
                : new String[]{displayName, name, primaryName, listedName};
        for (String candidate : candidates) {
            String trimmed = candidate == null ? "" : candidate.trim();
            // The trimmed candidate is compared with phone exactly as given, so for phone "123"
            // the candidates (" ", "123", " Cafe ") give "Cafe".
            if (!trimmed.isEmpty() && !trimmed.equals(phone)) {
                return trimmed;
            }
        }
        return "";
    }
}
