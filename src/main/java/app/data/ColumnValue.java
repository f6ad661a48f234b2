/*
 * Immutable pair so the token and the UID are passed and returned together.
 */
package app.data;

/**
 * The stored lookup credentials: the auth token and the installation UID.
 */
public final class ColumnValue {
    public final String authToken;
    public final String installationUid;

    public ColumnValue(String authToken, String installationUid) {
        this.authToken = authToken;
        this.installationUid = installationUid;
    }
}
