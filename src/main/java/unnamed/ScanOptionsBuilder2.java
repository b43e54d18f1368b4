/*
 * Configures a ScanOptions value through a builder, with scale, mode and format setters. Each
 * setter calls the inherited zzm first and then writes one field into the ScanOptions held in zza.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ScanOptionsBuilder2 extends zzeb implements zzfn {
  public final void setScaleX(float f10) {
    // Each setter keeps this order of zzm before the write. The cast assumes zza holds a
    // ScanOptions.
    zzm();
    ScanOptions.setScaleX((ScanOptions) this.zza, f10);
  }
  public final void setScaleY(float f10) {
    zzm();
    ScanOptions.setScaleY((ScanOptions) this.zza, f10);
  }
  public final void setMode(int i10) {
    zzm();
    ScanOptions.setMode((ScanOptions) this.zza, i10);
  }
  public final void setFormat(int i10) {
    zzm();
    ScanOptions.setFormat((ScanOptions) this.zza, i10);
  }
  public ScanOptionsBuilder2(zzeh zzeh) {
    super(zzeh);
  }
}
