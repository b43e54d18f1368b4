/*
 * Holds one EncoderConfig2, created when the class loads. Every getInstance call returns that same
 * object.
 */
package unnamed;

public abstract class EncoderConfigHolder {
    private static final EncoderConfig2 INSTANCE = new EncoderConfig2();

    public static EncoderConfig2 getInstance() {
        return INSTANCE;
    }
}
