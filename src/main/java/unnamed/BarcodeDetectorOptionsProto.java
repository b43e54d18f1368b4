/*
 * A message class holding two int fields and a zzdf field that every new instance sets to
 * zzdf.zzb. When the class loads, one shared default instance is created and passed to zzeh.zzV.
 * zzg answers numbered requests by returning that default, a fresh instance, a builder over the
 * default, a constant byte, or a zzS result built from the default.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeDetectorOptionsProto extends zzeh implements zzfn {
    private int zzd;
    private int zze;
    private zzdf zzf;

    /**
     * zzf starts as the shared zzdf.zzb value rather than null; both int fields keep their default
     * of zero.
     */
    public BarcodeDetectorOptionsProto() {
        zzdf zzb = zzdf.zzb;
        this.zzf = zzb;
    }

    private static final BarcodeDetectorOptionsProto DEFAULT_INSTANCE;

    static {
        // Built once at class load. zzg returns this same object for request 6 and passes it in
        // for requests 3 and 5.
        BarcodeDetectorOptionsProto zzm = new BarcodeDetectorOptionsProto();
        DEFAULT_INSTANCE = zzm;
        zzeh.zzV(BarcodeDetectorOptionsProto.class, zzm);
    }

    @Override
    public final Object zzg(int p1, Object p2, Object p3) {
        // Requests 2 and 7, and any number outside 1 to 6, return null.
        switch (p1) {
            case 1:
                return Byte.valueOf((byte) 1);
            case 4:
                return new BarcodeDetectorOptionsProto();
            case 3:
                return zzeh.zzS(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 2:
            case 7:
            default:
                return null;
        }
    }
}
