/*
 * Builder that sets two int values on a BarcodeScannerOptions2 message held by its zzeb
 * superclass, with one setter for each value.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeScannerOptionsBuilder extends zzeb implements zzfn {
    /**
     * Calls zzm before writing, then hands the value to the message in the inherited zza field.
     * That field must hold a BarcodeScannerOptions2, or the cast throws ClassCastException.
     */
    public final void setFirstValue(int format) {
        zzm();
        BarcodeScannerOptions2.setFirstValue(format, (BarcodeScannerOptions2) this.zza);
    }

    public final void setSecondValue(int format) {
        zzm();
        BarcodeScannerOptions2.setSecondValue(format, (BarcodeScannerOptions2) this.zza);
    }

    public BarcodeScannerOptionsBuilder(zzeh defaultInstance) {
        super(defaultInstance);
    }
}
