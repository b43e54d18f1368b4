/*
 * Converts a constant-pool value through one of five CpBands static helpers, chosen by kind, with
 * the stored bands and index. The input is cast to Long, Integer, String, Float or Double to match
 * the kind. A value of the wrong type throws ClassCastException when apply runs.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.CpBands;

public final class CpBandsConverter implements Function {
    public final int kind;
    public final CpBands bands;
    public final int index;

    public CpBandsConverter(CpBands bands, int index, int kind) {
        this.kind = kind;
        this.bands = bands;
        this.index = index;
    }

    @Override
    public final Object apply(Object obj) {
        CpBands cpBands = this.bands;
        int i = this.index;
        switch (this.kind) {
            case 0:
                return CpBands.s(cpBands, i, (Long) obj);
            case 1:
                return CpBands.v(cpBands, i, (Integer) obj);
            case 2:
                return CpBands.n(cpBands, i, (String) obj);
            case 3:
                return CpBands.o(cpBands, i, (Float) obj);
            // Any kind outside 0 to 3 expects a Double.
            default:
                return CpBands.u(cpBands, i, (Double) obj);
        }
    }
}
