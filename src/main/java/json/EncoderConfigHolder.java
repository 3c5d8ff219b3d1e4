/*
 * Wraps a JsonConfig so it can be passed wherever an EncoderConfig is expected.
 */
package json;

import encoders.EncoderConfig;

public class EncoderConfigHolder implements EncoderConfig {
  public final JsonConfig config;

  public EncoderConfigHolder(JsonConfig encoderConfig) {
    this.config = encoderConfig;
  }
}
