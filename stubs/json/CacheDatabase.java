// Stand-in for Gson's JSON writer stream (JsonWriter), named as TypeAdapter.write's target.
package json;

public class CacheDatabase {
}
