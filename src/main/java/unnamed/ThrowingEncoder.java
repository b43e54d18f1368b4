/*
 * Fallback encoder whose encode always throws an EncodingException that names the value's
 * canonical class.
 */
package unnamed;

public final class ThrowingEncoder implements MarkerInterface {
  public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

  public ThrowingEncoder() {
  }

  @Override
  public final void encode(Object obj, Object context) {
    DateEncoder dateEncoder = DefaultEncoderRegistry.DATE_ENCODER;
    // obj must be non-null, since getClass on null throws NullPointerException instead.
    throw new EncodingException(
            "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
