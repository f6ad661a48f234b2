// Stand-in for Gson's JSON reader stream, named as TypeAdapter.read's source.
package com.google.gson.stream;

public class JsonReader {
}
