/*
 * Holds the encoder registry and options for JSON output. String, Boolean and Date go to value
 * encoders, types with no encoder go to a fallback that throws, and null fields are written unless
 * ignoreNullValues is set.
 */
package json;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;
import encoders.config.Configurator;

public final class JsonConfig implements Configurator<JsonConfig> {

  public static final JsonConfig.DateEncoder DATE_ENCODER = new JsonConfig.DateEncoder();
  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  public ObjectEncoder<Object> fallbackEncoder = UnsupportedTypeEncoder.INSTANCE;
  public boolean ignoreNullValues = false;

  public JsonConfig() {
    valueEncoders.put(String.class, PrimitiveEncoder.STRING_ENCODER);
    // Lookups try object encoders before value encoders, so removing the type from objectEncoders
    // keeps the value encoder in effect.
    objectEncoders.remove(String.class);
    valueEncoders.put(Boolean.class, PrimitiveEncoder.BOOLEAN_ENCODER);
    objectEncoders.remove(Boolean.class);
    valueEncoders.put(Date.class, DATE_ENCODER);
    objectEncoders.remove(Date.class);
  }

  public static final class DateEncoder implements ValueEncoder<Object> {

    public static final DateFormat dateFormat;

    static {
      // The 'Z' is a literal, which is correct only because the zone is set to UTC below; e.g. the
      // epoch formats as 1970-01-01T00:00:00.000Z.
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DateEncoder() {}

    @Override
    public void encode(Object obj, ValueEncoderContext ctx) throws IOException {
      // Lookup is by exact class, so only plain Date instances reach this encoder.
      ctx.add(dateFormat.format((Date) obj));
    }
  }
}
