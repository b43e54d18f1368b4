/*
 * Turns a String into a result through one of two static CpBands methods, t or w, passing along a
 * CpBands instance, an index and a length fixed at construction.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.CpBands;

public final class CpBandsFunction implements Function {
    public final int kind;
    public final CpBands bands;
    public final int index;
    public final int length;

    public CpBandsFunction(CpBands bands, int index, int length, int kind) {
        this.kind = kind;
        this.bands = bands;
        this.index = index;
        this.length = length;
    }

    @Override
    public final Object apply(Object arg) {
        int kind = this.kind;
        int length = this.length;
        int index = this.index;
        CpBands bands = this.bands;
        String value = (String) arg;
        // Kind 0 selects t and every other kind selects w. The argument must be a String or null,
        // or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                return CpBands.t(bands, index, length, value);
            default:
                return CpBands.w(bands, index, length, value);
        }
    }
}
