// Stand-in for Gson's JsonElement: a is the value as a boolean, c the value as a string.
package com.google.gson;

public abstract class JsonElement {
    public abstract boolean a();

    public abstract String c();
}
