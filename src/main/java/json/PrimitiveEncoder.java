/*
 * Writes a String or a Boolean as a single JSON value. Kind 0 selects the String path and any
 * other kind selects the Boolean path, and the two shared instances cover both.
 */
package json;

import java.io.IOException;

import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

public final class PrimitiveEncoder implements ValueEncoder<Object> {

  public static final PrimitiveEncoder STRING_ENCODER = new PrimitiveEncoder(0);
  public static final PrimitiveEncoder BOOLEAN_ENCODER = new PrimitiveEncoder(1);

  public final int kind;

  public PrimitiveEncoder(int kind) {
    this.kind = kind;
  }

  @Override
  public final void encode(Object obj, ValueEncoderContext ctx) throws IOException {
    switch (this.kind) {
      case 0:
        ctx.add((String) obj);
        break;
      default:
        // A value that is not a Boolean fails this cast with ClassCastException.
        ctx.add((Boolean) obj);
        break;
    }
  }
}
