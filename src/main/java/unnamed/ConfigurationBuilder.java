/*
 * Builder for a ScannerConfiguration message; setEntry first calls the inherited zzm() and then
 * writes the options at index i into the message held in zza.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ConfigurationBuilder extends zzeb implements zzfn {
    public final void setEntry(int i, BarcodeScannerOptions2 NornirOptions) {
        zzm();
        ScannerConfiguration.setEntry((ScannerConfiguration) this.zza, i, NornirOptions);
    }

    public ConfigurationBuilder(zzeh deadaline_cmp) {
        super(deadaline_cmp);
    }
}
