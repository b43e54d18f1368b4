/*
 * Message holding a latitude and a longitude, with one shared default instance that is created and
 * registered with the base class when the class loads. The base class drives it through zzg, which
 * answers numbered requests. Depending on the request, zzg returns the cached initialization flag,
 * a schema built from the default instance, a new empty message, a builder, or the default
 * instance itself.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ProtoCoordinateMessage extends zzeh implements zzfn {
    /**
     * Assigned in the static block before the class can be used, so getDefaultInstance returns the
     * same non-null object every time.
     */
    private static final ProtoCoordinateMessage DEFAULT_INSTANCE;
    private int bitField0;
    private double latitude;
    private double longitude;
    /**
     * Starts at 2. The default branch of zzg overwrites it with 1 for a non-null argument and 0
     * for null.
     */
    private byte memoizedIsInitialized = 2;

    static {
        ProtoCoordinateMessage defaultInstance = new ProtoCoordinateMessage();
        DEFAULT_INSTANCE = defaultInstance;
        zzeh.zzV(ProtoCoordinateMessage.class, defaultInstance);
    }

    public static ProtoCoordinateMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    @Override
    public final Object zzg(int method, Object arg, Object extra) {
        // The request is shifted down by one. Request 1 reaches case 0 and returns the flag, and
        // request 4 reaches case 3 and returns a new message. Request 2, and any value outside 1
        // and 3 to 6, falls to the default branch.
        switch (method - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 2:
                Object[] objects = new Object[]{"", "", ""};
                return zzeh.zzS(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ProtoCoordinateMessage();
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
