/*
 * Streams Java values as JSON through Android's JsonWriter, choosing how to write each value by
 * its runtime type. encode handles nulls, numbers, arrays, collections and maps itself. It hands
 * other types to object or value encoders looked up by exact class, then to enum names, then to
 * the fallback encoder. Object encoders call back into the add methods to write named fields, and
 * value encoders call add(String) or add(boolean) to write a bare value. Nested values recurse
 * through encode with root false, so each gets its own braces or brackets.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

/**
 * JSON object encoder and value encoder context which wraps a {@link JsonWriter}.
 */
public final class JsonObjectWriter
    implements ObjectEncoderContext, ValueEncoderContext {

  public final JsonWriter writer;
  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  public final ObjectEncoder<Object> fallbackEncoder;
  public final boolean ignoreNullValues;

  /**
   * Once this is false, every call guarded by ensureActive throws IllegalStateException.
   */
  public boolean active = true;

  public JsonObjectWriter(
      Writer writer,
      Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> valueEncoders,
      ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.writer = new JsonWriter(writer);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor field, Object value)
      throws IOException {
    // Reference values go through encodeField so that the null rule applies.
    return encodeField(field.name, value);
  }

  @Override
  public ObjectEncoderContext add(
      FieldDescriptor field, long value) throws IOException {
    // Primitive fields cannot be null, so the name and the value are always written.
    String fieldName = field.name;
    ensureActive();
    writer.name(fieldName);
    ensureActive();
    writer.value(value);
    return this;
  }

  @Override
  public ObjectEncoderContext add(
      FieldDescriptor field, int value) throws IOException {
    String fieldName = field.name;
    ensureActive();
    writer.name(fieldName);
    ensureActive();
    writer.value(value);
    return this;
  }

  @Override
  public ValueEncoderContext add(String value) throws IOException {
    ensureActive();
    writer.value(value);
    return this;
  }

  @Override
  public ValueEncoderContext add(boolean value) throws IOException {
    ensureActive();
    writer.value(value);
    return this;
  }

  public JsonObjectWriter encodeField(String fieldName, Object value) throws IOException {
    // With ignoreNullValues a null field is dropped, name included; otherwise the name is followed
    // by a JSON null.
    if (ignoreNullValues) {
      if (value == null) {
        return this;
      }
      ensureActive();
      writer.name(fieldName);
      return encode(value, false);
    }
    ensureActive();
    writer.name(fieldName);
    return value != null ? encode(value, false) : encodeNull();
  }

  public JsonObjectWriter encode(Object obj, boolean root) throws IOException {
    // e.g. encode(5, true) throws EncodingException before anything is written.
    if (root && cannotBeEncodedInline(obj)) {
      throw new EncodingException(
          String.format("%s cannot be encoded inline", obj == null ? null : obj.getClass()));
    }

    if (obj == null) {
      return encodeNull();
    }

    // Numbers are checked before the registries, so no encoder can change how a Number is written.
    if (obj instanceof Number) {
      return encodeNumber((Number) obj);
    }

    if (obj.getClass().isArray()) {
      // A byte[] becomes one Base64 string instead of an array of numbers.
      if (obj instanceof byte[]) {
        return encodeByteArray((byte[]) obj);
      }
      writer.beginArray();
      if (obj instanceof int[]) {
        for (int x : (int[]) obj) {
          writer.value(x);
        }
      } else if (obj instanceof long[]) {
        for (long x : (long[]) obj) {
          encodeNumber(x);
        }
      } else if (obj instanceof double[]) {
        // Android's JsonWriter rejects NaN and infinite doubles unless it is lenient.
        for (double x : (double[]) obj) {
          writer.value(x);
        }
      } else if (obj instanceof boolean[]) {
        for (boolean b : (boolean[]) obj) {
          writer.value(b);
        }
      } else if (obj instanceof Number[]) {
        // Elements go through encode, so null entries become JSON null.
        for (Number x : (Number[]) obj) {
          encode(x, false);
        }
      } else {
        for (Object o : (Object[]) obj) {
          encode(o, false);
        }
      }
      writer.endArray();
      return this;
    }

    if (obj instanceof Collection) {
      return encodeCollection((Collection<?>) obj);
    }

    if (obj instanceof Map) {
      return encodeMap((Map<?, ?>) obj);
    }

    // Lookup uses the exact runtime class; a subclass of a registered type finds no encoder here
    // and falls through to the later checks.
    final ObjectEncoder<Object> objectEncoder =
        (ObjectEncoder<Object>) objectEncoders.get(obj.getClass());
    if (objectEncoder != null) {
      return encodeObject(obj, objectEncoder, root);
    }

    final ValueEncoder<Object> valueEncoder =
        (ValueEncoder<Object>) valueEncoders.get(obj.getClass());
    if (valueEncoder != null) {
      return encodeValue(obj, valueEncoder);
    }

    // Enums with no registered encoder are written by constant name.
    if (obj instanceof Enum<?>) {
      return encodeString(((Enum<?>) obj).name());
    }

    // With the default config the fallback throws, naming the unsupported type.
    return encodeObject(obj, fallbackEncoder, root);
  }

  // Values of these kinds have no enclosing object and so cannot be written inline.
  private static boolean cannotBeEncodedInline(Object obj) {
    return obj == null
        || obj.getClass().isArray()
        || obj instanceof Collection<?>
        || obj instanceof Date
        || obj instanceof Enum
        || obj instanceof Number;
  }

  public final void ensureActive() {
    if (!active) {
      throw new IllegalStateException(
          "Parent context used since this context was created. Cannot use this context anymore.");
    }
  }

  private JsonObjectWriter encodeNull() throws IOException {
    writer.nullValue();
    return this;
  }


  private JsonObjectWriter encodeString(String string) throws IOException {
    ensureActive();
    writer.value(string);
    return this;
  }

  private JsonObjectWriter encodeNumber(long l) throws IOException {
    ensureActive();
    writer.value(l);
    return this;
  }

  private JsonObjectWriter encodeNumber(Number num) throws IOException {
    writer.value(num);
    return this;
  }

  private JsonObjectWriter encodeByteArray(byte[] bytes) throws IOException {
    ensureActive();
    // Flag 2 is NO_WRAP, so the string has no line breaks; e.g. bytes 1, 2, 3 give "AQID".
    String encodedString = Base64.encodeToString(bytes,2);
    writer.value(encodedString);
    return this;
  }

  private JsonObjectWriter encodeCollection(Collection<?> collection)
      throws IOException {
    writer.beginArray();
    for (Object o : collection) {
      encode(o, false);
    }
    writer.endArray();
    return this;
  }

  private JsonObjectWriter encodeMap(Map<?, ?> map) throws IOException {
    writer.beginObject();
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Object key = entry.getKey();
      try {
        // A non-String key fails this cast and is reported as an EncodingException that carries
        // the key and its class.
        final String name = (String) key;
        encodeField(name, entry.getValue());
      } catch (ClassCastException ex) {
        throw new EncodingException(
            String.format(
                "Only String keys are currently supported in maps, got %s of type %s instead.",
                key, key.getClass()),
            ex);
      }
    }
    writer.endObject();
    return this;
  }

  private JsonObjectWriter encodeValue(Object obj, ValueEncoder<Object> valueEncoder) throws IOException {
    // The value encoder writes through this context's add(String) or add(boolean), producing one
    // bare value.
    valueEncoder.encode(obj, this);
    return this;
  }

  private JsonObjectWriter encodeObject(
      Object obj, ObjectEncoder<Object> objectEncoder, boolean root)
      throws IOException {
    // A root object is written without its own braces, so its fields go straight into whatever
    // JSON context the writer is already in.
    if (!root)  {
      writer.beginObject();
    }
    objectEncoder.encode(obj, this);
    if (!root)  {
      writer.endObject();
    }
    return this;
  }
}
