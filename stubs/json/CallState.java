// Stand-in for Gson's JSON reader stream (JsonReader), named as TypeAdapter.read's source.
package json;

public class CallState {
}
