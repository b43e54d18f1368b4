/*
 * ValueEncoder that writes either a String or a boolean to a ValueEncoderContext, chosen by kind.
 * The two shared constants cover both cases.
 */
package unnamed;

import java.io.IOException;

public final class PrimitiveEncoder implements ValueEncoder {
    public static final PrimitiveEncoder STRING_ENCODER = new PrimitiveEncoder(0);
    public static final PrimitiveEncoder BOOLEAN_ENCODER = new PrimitiveEncoder(1);
    public final int kind;

    public PrimitiveEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        switch (kind) {
            case 0:
                ((ValueEncoderContext) context).add((String) obj);
                return;
            // Any nonzero kind is treated as boolean, and a null value here throws
            // NullPointerException when it is unboxed.
            default:
                ((ValueEncoderContext) context).add(((Boolean) obj).booleanValue());
                return;
        }
    }
}
