// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.serialization.SerializationUtils: Java serialization as
// Base64 text; reading also accepts Base64 of JSON text, so that a run file can give such content by hand.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String serializeToBase64(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize " + value, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(text);
        if (bytes.length > 1 && bytes[0] == (byte) 0xAC && bytes[1] == (byte) 0xED) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalArgumentException("cannot deserialize", e);
            }
        }
        return longs(JSON.parse(new String(bytes, StandardCharsets.UTF_8)));
    }

    /** Whole numbers of JSON text as Long, as a serialized Java message carries its ids. */
    @SuppressWarnings("unchecked")
    private static Object longs(Object value) {
        if (value instanceof java.util.Map) {
            ((java.util.Map<Object, Object>) value).replaceAll((key, one) -> longs(one));
        } else if (value instanceof java.util.List) {
            ((java.util.List<Object>) value).replaceAll(SerializationUtils::longs);
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
