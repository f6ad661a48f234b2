/*
 * Holds one public, untyped ArrayList of entries, null until assigned.
 */
package app.constraints;

import java.util.ArrayList;

public final class ConstraintList {
    public ArrayList entries;
}
