// Stand-in for Gson's JSON writer stream, named as TypeAdapter.write's target.
package com.google.gson.stream;

public class JsonWriter {
}
