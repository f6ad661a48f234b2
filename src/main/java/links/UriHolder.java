/*
 * One process-wide Uri slot held in a mutable public static field.
 */
package links;

import android.net.Uri;

/**
 * Static Uri that CallerResultTask codes 2 to 4 read and discard; nothing sets it.
 */
public final class UriHolder {
    public static Uri uri;
}
