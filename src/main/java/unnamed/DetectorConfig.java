/*
 * Message type whose zzg method answers numbered requests with one of: the byte 1, the result of
 * zzeh.zzS, a new instance, a MessageBuilder, or the shared default instance.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzhk;

// Field names are kept because the protobuf runtime resolves them reflectively.
public final class DetectorConfig extends zzeh implements zzfn {
    /**
     * Shared default instance. The static block registers it with zzeh.zzV, and zzg returns it for
     * request 6.
     */
    private static final DetectorConfig zzb = new DetectorConfig();
    private int zzd;
    private zzhk zzf;
    /**
     * A new instance starts with zze at zzdf.zzb, zzg at 1, zzh at 0.75 and zzi at true.
     */
    private zzdf zze = zzdf.zzb;
    private int zzg = 1;
    private float zzh = 0.75f;
    private boolean zzi = true;

    static {
        zzeh.zzV(DetectorConfig.class, zzb);
    }

    @Override
    public final Object zzg(int method, Object arg, Object arg2) {
        // Requests are shifted down by one before matching. So 1 returns the byte 1, 3 the zzS
        // result, 4 a new instance, 5 a builder around zzb and 6 zzb itself; 2 and any other value
        // return null.
        int i = method - 1;
        if (i != 0) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            return null;
                        }
                        return zzb;
                    }
                    return new MessageBuilder(zzb);
                }
                return new DetectorConfig();
            }
            Object[] objArr = {"", "", "", "", "", ""};
            return zzeh.zzS(zzb, "", objArr);
        }
        return (byte) 1;
    }
}
