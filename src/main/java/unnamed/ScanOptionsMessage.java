/*
 * Message type with three optional config fields tracked by presence bits. Its shared default
 * instance is built and registered with the base class when the class loads. newBuilder derives a
 * builder from that default, and the static setters store a non-null value and set that field's
 * bit.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ScanOptionsMessage extends zzeh implements zzfn {
    private static final ScanOptionsMessage DEFAULT_INSTANCE;
    /**
     * Bit 1 marks the first config as set and bit 2 the second; no setter here marks the third.
     */
    private int bitField0_;
    private FirstConfig firstConfig_;
    private ScanConfig secondConfig_;
    private ThirdConfig thirdConfig_;

    public static ScanOptionsBuilder newBuilder() {
        return (ScanOptionsBuilder) DEFAULT_INSTANCE.zzG();
    }

    public static void setFirstConfig(ScanOptionsMessage scanOptionsMessage, FirstConfig value) {
        // getClass throws NullPointerException on a null value before any field changes.
        value.getClass();
        scanOptionsMessage.firstConfig_ = value;
        scanOptionsMessage.bitField0_ |= 1;
    }

    public static void setSecondConfig(ScanOptionsMessage scanOptionsMessage, ScanConfig value) {
        value.getClass();
        scanOptionsMessage.secondConfig_ = value;
        scanOptionsMessage.bitField0_ |= 2;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh
    public final Object zzg(int methodId, Object first, Object second) {
        // The hook's id is shifted down by one. Id 1 returns byte 1, 3 the field layout, 4 a new
        // empty message, 5 a builder over the default, 6 the default itself, and any other id
        // null.
        int step = methodId - 1;
        if (step != 0) {
            if (step != 2) {
                if (step != 3) {
                    if (step != 4) {
                        if (step != 5) {
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ScanOptionsBuilder(DEFAULT_INSTANCE);
                }
                return new ScanOptionsMessage();
            }
            return zzeh.zzS(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
        }
        return (byte) 1;
    }

    static {
        ScanOptionsMessage scanOptionsMessage = new ScanOptionsMessage();
        DEFAULT_INSTANCE = scanOptionsMessage;
        zzeh.zzV(ScanOptionsMessage.class, scanOptionsMessage);
    }
}
