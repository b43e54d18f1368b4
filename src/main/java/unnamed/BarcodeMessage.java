/*
 * Message type that keeps one shared default instance, passed to zzV when the class loads; zzg
 * uses an operation code to hand out that instance, a fresh instance or a MessageBuilder over it.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeMessage extends zzeh implements zzfn {

    private static final BarcodeMessage DEFAULT_INSTANCE = new BarcodeMessage();
    private int bitField0 = 0;
    private Object data;

    @Override
    public final Object zzg(int op, Object arg0, Object arg1) {
        // Cases are keyed on op - 1, so op 1 yields the byte, op 3 the zzS result and op 6 the
        // default instance, while op 2 and any unlisted code yield null.
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = {
                        "", "", EmptyMessage.class, BarcodeFormatProto.class, DetectorConfig.class
                };
                return zzeh.zzS(DEFAULT_INSTANCE, "", objects);
            }
            case 3:
                return new BarcodeMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        zzeh.zzV(BarcodeMessage.class, DEFAULT_INSTANCE);
    }
}
