// Stand-in for Gson's JsonElement: the value as a boolean and as a string.
package com.google.gson;

public abstract class JsonElement {
    /**
     * Gson's versions are concrete and throw UnsupportedOperationException unless overridden.
     */
    public abstract boolean getAsBoolean();

    public abstract String getAsString();
}
