/*
 * Immutable name and value pair; nothing checks either field, so both may be null.
 */
package base;

/**
 * A column or key name with its value.
 */
public final class ColumnValue {
    public final String name;
    public final Object value;

    public ColumnValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
