/*
 * Keeps two maps of encoders keyed by class, and a class sits in at most one of them: adding a
 * class to either map removes it from the other.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class DefaultEncoderRegistry implements EncoderBuilder {
    public static final DateEncoder DATE_ENCODER = new DateEncoder();
    public final HashMap objectEncoders = new HashMap<>();
    public final HashMap primitiveEncoders = new HashMap<>();
    public final ThrowingEncoder fallbackEncoder = ThrowingEncoder.INSTANCE;
    public boolean strictMode = false;

    /**
     * Seeds String, Boolean and Date as primitive encoders. The removals find nothing at this
     * point, since objectEncoders starts empty.
     */
    public DefaultEncoderRegistry() {
        primitiveEncoders.put(String.class, PrimitiveEncoder.STRING_ENCODER);
        objectEncoders.remove(String.class);
        primitiveEncoders.put(Boolean.class, PrimitiveEncoder.BOOLEAN_ENCODER);
        objectEncoders.remove(Boolean.class);
        primitiveEncoders.put(Date.class, DATE_ENCODER);
        objectEncoders.remove(Date.class);
    }

    /**
     * For example, registering String.class here moves it out of primitiveEncoders and into
     * objectEncoders. Returns this so calls can be chained.
     */
    @Override
    public final EncoderBuilder registerEncoder(Class cls, MarkerInterface encoder) {
        objectEncoders.put(cls, encoder);
        primitiveEncoders.remove(cls);
        return this;
    }
}
