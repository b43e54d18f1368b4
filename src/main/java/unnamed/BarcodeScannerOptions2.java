/*
 * Holds two optional int values in a message class built on zzeh. Each value records its presence
 * in a bit field. One shared default instance is created and registered in the static block.
 * Builders come from that instance through zzG. The zzg method answers the base class's requests
 * by an integer code.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeScannerOptions2 extends zzeh implements zzfn {
    private static final BarcodeScannerOptions2 DEFAULT_INSTANCE;
    private int bitField0;
    private int firstValue;
    private int secondValue;
    /**
     * Starts at 2. This differs from the 0 and 1 that zzg stores when asked to record the result
     * of an initialization check.
     */
    private byte memoizedIsInitialized = 2;

    static {
        BarcodeScannerOptions2 barcodeScannerOptions2 = new BarcodeScannerOptions2();
        DEFAULT_INSTANCE = barcodeScannerOptions2;
        zzeh.zzV(BarcodeScannerOptions2.class, barcodeScannerOptions2);
    }

    public static OptionsBuilder newBuilder() {
        return (OptionsBuilder) DEFAULT_INSTANCE.zzG();
    }

    /**
     * Static, with the target passed last. It sets presence bit 1 before storing, so the bit stays
     * set even if the value is 0.
     */
    public static void setFirstValue(int i, BarcodeScannerOptions2 barcodeScannerOptions2) {
        barcodeScannerOptions2.bitField0 |= 1;
        barcodeScannerOptions2.firstValue = i;
    }

    /**
     * Same as setFirstValue, but uses presence bit 2.
     */
    public static void setSecondValue(int i, BarcodeScannerOptions2 barcodeScannerOptions2) {
        barcodeScannerOptions2.bitField0 |= 2;
        barcodeScannerOptions2.secondValue = i;
    }

    /**
     * Does not check the presence bit, so an unset value reads as Java's default of 0.
     */
    public final int getFirstValue() {
        return this.firstValue;
    }

    public final int getSecondValue() {
        return this.secondValue;
    }

    @Override
    public final Object zzg(int i, Object obj, Object obj2) {
        // The code is shifted down by one before the checks. So an input of 1 returns the memo
        // byte, 3 the zzS result, 4 a fresh instance, 5 a fresh builder and 6 the default
        // instance.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            // Any other input, such as 2, stores 0 when obj is null and 1
                            // otherwise, then returns null.
                            this.memoizedIsInitialized = obj == null ? (byte) 0 : (byte) 1;
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new OptionsBuilder(DEFAULT_INSTANCE);
                }
                return new BarcodeScannerOptions2();
            }
            return zzeh.zzS(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        return Byte.valueOf(this.memoizedIsInitialized);
    }
}
