// Stand-in for the work scheduler's required network type.
package androidx.work;

public enum NetworkType {
    /**
     * Only two of WorkManager's network types.
     */
    NOT_REQUIRED, CONNECTED
}
