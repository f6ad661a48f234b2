/*
 * A one-argument callback that takes and returns untyped values.
 */
package model;

/**
 * A callback that takes one value and returns a result.
 */
public interface CallerInfo {
    Object invoke(Object value);
}
