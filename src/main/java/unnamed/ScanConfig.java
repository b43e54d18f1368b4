/*
 * Message class with a label, two detail payloads, a secondary label, four float values and an int
 * mode; its constructor sets the non-empty defaults. bitField records which detail payloads were
 * set: setPrimaryDetails ORs in 2 and setSecondaryDetails ORs in 8. zzg answers the base class's
 * numbered requests with the default instance, a fresh instance or a builder.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ScanConfig extends zzeh implements zzfn {
  private static final ScanConfig DEFAULT_INSTANCE;

  static {
    ScanConfig scanConfig = new ScanConfig();
    DEFAULT_INSTANCE = scanConfig;
    zzeh.zzV(ScanConfig.class, scanConfig);
  }

  private int bitField;

  private String label = "";

  private zzdf primaryDetails;

  private String secondaryLabel;

  private zzdf secondaryDetails;

  private float minWidthRatio;

  private float minHeightRatio;

  private float cornerRatio;

  private float confidence;

  private int mode;

  public ScanConfig() {
    zzdf emptyDetails = zzdf.zzb;
    this.primaryDetails = emptyDetails;
    this.secondaryLabel = "";
    this.secondaryDetails = emptyDetails;
    this.minWidthRatio = 0.25F;
    this.minHeightRatio = 0.25F;
    this.cornerRatio = 0.5F;
    this.confidence = 0.85F;
    this.mode = 1;
  }

  /**
   * The builder comes from the shared default instance through the base class's zzG and is cast to
   * ScanOptionsBuilder.
   */
  public static ScanOptionsBuilder newBuilder() {
    return (ScanOptionsBuilder) DEFAULT_INSTANCE.zzG();
  }

  public static void setPrimaryDetails(ScanConfig scanConfig, zzdf details) {
    // getClass throws NullPointerException on a null details before any state changes, so a failed
    // call leaves bitField and primaryDetails as they were.
    details.getClass();
    scanConfig.bitField |= 2;
    scanConfig.primaryDetails = details;
  }

  public static void setSecondaryDetails(ScanConfig scanConfig, zzdf details) {
    // Same null check as for the primary payload, done before bit 8 is set.
    details.getClass();
    scanConfig.bitField |= 8;
    scanConfig.secondaryDetails = details;
  }

  @Override
  public final Object zzg(int i, Object obj, Object obj2) {
    // Codes are shifted down by one. Code 1 gives byte 1, 3 the message info, 4 a new instance, 5
    // a builder over the default instance and 6 the default instance; any other code returns null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        return zzeh.zzS(DEFAULT_INSTANCE, "", new Object[] {"", "", "", "", "", "", "", "", "", ""});
      case 3:
        return new ScanConfig();
      case 4:
        return new ScanOptionsBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
