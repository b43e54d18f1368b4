/*
 * Protobuf-lite message whose single field, zzd, starts as the result of zzeh.zzP(), and whose
 * field table names BarcodeDetectorOptionsProto. Its default instance is created and passed to
 * zzeh.zzV when the class loads, and zzg serves requests for it.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeo;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeMessage2 extends zzeh implements zzfn {
    private static final BarcodeMessage2 DEFAULT_INSTANCE;

    static {
        BarcodeMessage2 barcodeMessage2 = new BarcodeMessage2();
        DEFAULT_INSTANCE = barcodeMessage2;
        zzeh.zzV(BarcodeMessage2.class, barcodeMessage2);
    }

    // Field name is resolved reflectively by the protobuf runtime
    private zzeo zzd = zzeh.zzP();

    @Override
    public final Object zzg(int i, Object obj, Object obj2) {
        // Uses the same shifted selector as BarcodeInfoMessage: i=5 becomes 4 and yields a
        // MessageBuilder over the default instance.
        switch (i - 1) {
            case 0:
                return Byte.valueOf(((byte) 1));
            case 2:
                Object[] objArr = {"", BarcodeDetectorOptionsProto.class};
                return zzeh.zzS(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new BarcodeMessage2();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
