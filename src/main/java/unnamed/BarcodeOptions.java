/*
 * Message class in the protocol buffer lite style, holding a name string, a repeated list of
 * BarcodeItem entries and a bit field, with one shared default instance.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeo;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeOptions extends zzeh implements zzfn {

    private static final BarcodeOptions DEFAULT_INSTANCE;
    private int bitField0_;
    private String name_ = "";
    private zzeo barcodes_;

    public BarcodeOptions() {
        barcodes_ = zzeh.zzP();
    }

    @Override
    public final Object zzg(int method, Object arg1, Object arg2) {
        // The code is shifted down by one, so 1 gives byte 1, 3 the zzS result over the default, 4
        // a new empty message, 5 a builder seeded with the default, 6 the default; 2 and others
        // give null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] args = {"", "", "", BarcodeItem.class};
                return zzS(DEFAULT_INSTANCE, "", args);
            case 3:
                return new BarcodeOptions();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        // The default must be assigned before zzV registers it, because codes 3, 5 and 6 of zzg
        // hand out that same object.
        BarcodeOptions b = new BarcodeOptions();
        DEFAULT_INSTANCE = b;
        zzeh.zzV(BarcodeOptions.class, b);
    }
}
