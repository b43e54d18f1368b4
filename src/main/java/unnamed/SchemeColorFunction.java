/*
 * Maps a DynamicScheme to one of 30 MaterialDynamicColors results, chosen by the kind fixed at
 * construction, so one class can stand in for many per-color java.util.function.Function
 * instances. apply casts its argument to DynamicScheme, so any other type fails with
 * ClassCastException.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class SchemeColorFunction implements Function {
    /**
     * Selects the color accessor: values 0 to 28 each have their own case, and every other value,
     * negative or above 28, uses the default.
     */
    public final int kind;

    /**
     * kind is not range-checked here; the default branch in apply absorbs any value.
     */
    public SchemeColorFunction(int i) {
        this.kind = i;
    }

    /**
     * The chosen accessor's result is returned as Object, unchanged. For example, kind 12 returns
     * MaterialDynamicColors.k0(scheme) and kind 40 returns MaterialDynamicColors.O(scheme).
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return MaterialDynamicColors.g((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.t1((DynamicScheme) obj);
            case 2:
                return MaterialDynamicColors.L((DynamicScheme) obj);
            case 3:
                return MaterialDynamicColors.d0((DynamicScheme) obj);
            case 4:
                return MaterialDynamicColors.L0((DynamicScheme) obj);
            case 5:
                return MaterialDynamicColors.M0((DynamicScheme) obj);
            case 6:
                return MaterialDynamicColors.U((DynamicScheme) obj);
            case 7:
                return MaterialDynamicColors.a1((DynamicScheme) obj);
            case 8:
                return MaterialDynamicColors.N1((DynamicScheme) obj);
            case 9:
                return MaterialDynamicColors.o1((DynamicScheme) obj);
            case 10:
                return MaterialDynamicColors.c((DynamicScheme) obj);
            case 11:
                return MaterialDynamicColors.P0((DynamicScheme) obj);
            case 12:
                return MaterialDynamicColors.k0((DynamicScheme) obj);
            case 13:
                return MaterialDynamicColors.H1((DynamicScheme) obj);
            case 14:
                return MaterialDynamicColors.R1((DynamicScheme) obj);
            case 15:
                return MaterialDynamicColors.b((DynamicScheme) obj);
            case 16:
                return MaterialDynamicColors.m0((DynamicScheme) obj);
            case 17:
                return MaterialDynamicColors.Y0((DynamicScheme) obj);
            case 18:
                return MaterialDynamicColors.E((DynamicScheme) obj);
            case 19:
                return MaterialDynamicColors.T0((DynamicScheme) obj);
            case 20:
                return MaterialDynamicColors.v1((DynamicScheme) obj);
            case 21:
                return MaterialDynamicColors.Q0((DynamicScheme) obj);
            case 22:
                return MaterialDynamicColors.X((DynamicScheme) obj);
            case 23:
                return MaterialDynamicColors.B1((DynamicScheme) obj);
            case 24:
                return MaterialDynamicColors.R((DynamicScheme) obj);
            case 25:
                return MaterialDynamicColors.u0((DynamicScheme) obj);
            case 26:
                return MaterialDynamicColors.w0((DynamicScheme) obj);
            case 27:
                return MaterialDynamicColors.K((DynamicScheme) obj);
            case 28:
                return MaterialDynamicColors.Y1((DynamicScheme) obj);
            // Kind 29 and any out-of-range kind end here, so an invalid kind still returns O's
            // result and does not fail.
            default:
                return MaterialDynamicColors.O((DynamicScheme) obj);
        }
    }
}
