/*
 * Holds one barcode entry as a protobuf-lite message, with a raw value, a display value, a hint
 * and an integer format code that the getters read back. One default instance is built at class
 * load and passed to zzeh.zzV. The zzg switch hands out that instance, fresh instances or builders
 * on request.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

// Protobuf-lite message
public final class BarcodeInfoMessage extends zzeh
        implements zzfn {

    private static final BarcodeInfoMessage DEFAULT_INSTANCE;

    static {
        BarcodeInfoMessage barcodeInfoMessage = new BarcodeInfoMessage();
        DEFAULT_INSTANCE = barcodeInfoMessage;
        zzeh.zzV(BarcodeInfoMessage.class, barcodeInfoMessage);
    }

    public static BarcodeInfoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zzg(int i, Object obj, Object obj2) {
        // The selector is shifted down by one before matching. For example, i=4 reaches case 3 and
        // returns a new empty message, while i=2 and any unmatched value return null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf(((byte) 1));
            case 2:
                Object[] objArr = {"", "", ValueTable.VERIFIER, "", "", ""};
                return zzeh.zzS(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new BarcodeInfoMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    // Field names are resolved reflectively by the protobuf runtime
    private int zzd;
    /**
     * String fields start as empty strings, so the getters on the default instance return "" and
     * not null.
     */
    private String zzf = "";
    private String zzg = "";
    private int zze;
    private String zzh = "";

    public final int getFormat() {
        int formatCode = this.zze;
        int i;
        switch (formatCode) {
            case 0:
                i = 1;
                break;
            case 1:
                i = 2;
                break;
            case 2:
                i = 3;
                break;
            default:
                i = 0;
                break;
        }
        // Codes 0, 1 and 2 map to 1, 2 and 3. Any other code, such as 7 or -1, falls to 0 and is
        // then replaced by 1, so the result is always between 1 and 3.
        int i2 = i != 0 ? i : 1;
        if (i2 == 0) {
            return 1;
        }
        return i2;
    }
    public final String getRawValue() {
        return this.zzf;
    }
    public final String getHint() {
        return this.zzh;
    }
    public final String getDisplayValue() {
        return this.zzg;
    }
}
