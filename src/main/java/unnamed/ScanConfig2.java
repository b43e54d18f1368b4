/*
 * Message class holding an enabled flag, two numeric codes and two strings. One shared default
 * instance is created and registered through zzeh.zzV in the static initializer. zzg answers
 * numbered requests: it reads or sets the memoized state, builds field info, creates a fresh
 * instance or builder, or returns the default instance. getKind maps the stored format code onto
 * the values 1 to 5.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ScanConfig2 extends zzeh
    implements zzfn {

    private static final ScanConfig2 DEFAULT_INSTANCE;

    static {
        ScanConfig2 defaultInstance = new ScanConfig2();
        DEFAULT_INSTANCE = defaultInstance;
        zzeh.zzV(ScanConfig2.class, defaultInstance);
    }

    /**
     * Starts at 2, and zzg only ever stores 0 or 1 here, so 2 can only be the initial value.
     */
    private byte memoizedState = 2;
    private boolean enabled;
    private int kindCode;
    private int formatCode;
    private String name = "";
    private String label = "";

    public static ScanConfig2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Codes 0 to 4 become 1 to 5. Any other code, negatives included, falls back to 1, the same as
     * code 0. Example: formatCode 3 gives 4.
     */
    public final int getKind() {
        int number = this.formatCode;
        switch (number) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * The primary name is read from the label field, and the secondary name below is read from
     * name.
     */
    public final String getPrimaryName() {
        return this.label;
    }

    public final String getSecondaryName() {
        return this.name;
    }

    @Override
    public final Object zzg(int method, Object arg1, Object arg2) {
        // Requests are numbered from 1, so method 1 lands in case 0. Values outside 1 to 6 reach
        // the default branch, which sets the memoized state the same way request 2 does.
        switch (method - 1) {
            case 0:
                return this.memoizedState;
            case 1:
                this.memoizedState = (byte) (arg1 != null ? 1 : 0);
                return null;
            case 2:
                Object[] fields = new Object[]{
                    "",
                    "",
                    "",
                    KindVerifier.INSTANCE,
                    "",
                    "",
                };
                return zzS(DEFAULT_INSTANCE,
                    "",
                    fields);
            case 3:
                // Each call returns a new empty message, separate from the shared default
                // instance.
                return new ScanConfig2();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                this.memoizedState = (byte) (arg1 == null ? 0 : 1);
                return null;
        }
    }
}
