// Small working replacement of the work scheduler's work data: a map of named values; EMPTY is the
// empty one. toByteArray turns it into the bytes stored in workspec.output: Java serialization of
// its value map.
package androidx.work;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Data(Collections.emptyMap());

    public final HashMap<String, Object> values;

    public Data(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    public static byte[] toByteArray(Data data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(data.values);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        // No size limit is checked, unlike WorkManager, which throws above 10240 bytes.
        return bytes.toByteArray();
    }
}
