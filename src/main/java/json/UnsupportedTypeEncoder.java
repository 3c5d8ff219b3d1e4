package json;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

/**
 * Throws an {@link EncodingException} when called, the default behavior when encoding a type
 * for which no known encoder was found.
 */
public final class UnsupportedTypeEncoder implements ObjectEncoder<Object> {

  public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

  @Override
  public final void encode(Object obj, ObjectEncoderContext ctx) {
    throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
