/*
 * Message holding two strings, first and second, with a single shared default instance that is
 * created and registered with the base class in the static initializer. The base class calls zzg
 * with a numbered request. Depending on the request, zzg returns the cached initialization flag, a
 * schema built from the default instance, a fresh instance, a builder seeded from the default, or
 * the default itself.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ProtoStringPairMessage extends zzeh implements zzfn {
    /**
     * Set once in the static block, so every getDefaultInstance call returns the same object.
     */
    private static final ProtoStringPairMessage DEFAULT_INSTANCE;
    private int bitField0;
    /**
     * Starts at 2. The default branch of zzg replaces it with 1 for a non-null argument and 0 for
     * null, and request 1 reads it back.
     */
    private byte memoizedIsInitialized = 2;
    private String first = "";
    private String second = "";

    static {
        ProtoStringPairMessage defaultInstance = new ProtoStringPairMessage();
        DEFAULT_INSTANCE = defaultInstance;
        zzeh.zzV(ProtoStringPairMessage.class, defaultInstance);
    }

    public static ProtoStringPairMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final String getFirstValue() {
        return this.first;
    }

    public final String getSecondValue() {
        return this.second;
    }

    @Override
    public final Object zzg(int method, Object arg, Object extra) {
        // Subtracting one maps request 1 to case 0 and request 3 to case 2, and so on up to
        // request 6. Request 2, and anything outside 1 to 6, lands in the default branch.
        switch (method - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 2:
                Object[] objects = new Object[]{"", "", ""};
                return zzeh.zzS(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ProtoStringPairMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                this.memoizedIsInitialized = arg == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }
}
