/*
 * Function that turns a DynamicScheme into whatever one of thirty static MaterialDynamicColors
 * accessors returns, each given the stored MaterialDynamicColors instance and the scheme. The
 * integer passed at construction fixes the accessor once, so one class stands in for many distinct
 * functions, and apply can be called again and again with different schemes on the same instance.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction2 implements Function {
    /**
     * Fixed at construction; values 0 to 28 map one-to-one onto the switch cases, and any other
     * value, negatives included, selects the default accessor.
     */
    public final int selector;
    /**
     * Passed as the first argument to every accessor, so all results from one instance come from
     * the same color set.
     */
    public final MaterialDynamicColors colors;

    public DynamicColorFunction2(MaterialDynamicColors materialDynamicColors, int i) {
        this.selector = i;
        this.colors = materialDynamicColors;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.selector;
        MaterialDynamicColors materialDynamicColors = this.colors;
        // A non-DynamicScheme argument throws ClassCastException here before any accessor runs; a
        // null passes the cast and reaches the accessor.
        DynamicScheme dynamicScheme = (DynamicScheme) obj;
        // Example: an instance built with selector 3 calls Q1 on each apply, whatever scheme it
        // receives.
        switch (i) {
            case 0:
                return MaterialDynamicColors.Z1(materialDynamicColors, dynamicScheme);
            case 1:
                return MaterialDynamicColors.B(materialDynamicColors, dynamicScheme);
            case 2:
                return MaterialDynamicColors.z1(materialDynamicColors, dynamicScheme);
            case 3:
                return MaterialDynamicColors.Q1(materialDynamicColors, dynamicScheme);
            case 4:
                return MaterialDynamicColors.L1(materialDynamicColors, dynamicScheme);
            case 5:
                return MaterialDynamicColors.g1(materialDynamicColors, dynamicScheme);
            case 6:
                return MaterialDynamicColors.j0(materialDynamicColors, dynamicScheme);
            case 7:
                return MaterialDynamicColors.l(materialDynamicColors, dynamicScheme);
            case 8:
                return MaterialDynamicColors.K1(materialDynamicColors, dynamicScheme);
            case 9:
                return MaterialDynamicColors.C0(materialDynamicColors, dynamicScheme);
            case 10:
                return MaterialDynamicColors.V0(materialDynamicColors, dynamicScheme);
            case 11:
                return MaterialDynamicColors.C(materialDynamicColors, dynamicScheme);
            case 12:
                return MaterialDynamicColors.A(materialDynamicColors, dynamicScheme);
            case 13:
                return MaterialDynamicColors.p0(materialDynamicColors, dynamicScheme);
            case 14:
                return MaterialDynamicColors.X1(materialDynamicColors, dynamicScheme);
            case 15:
                return MaterialDynamicColors.l1(materialDynamicColors, dynamicScheme);
            case 16:
                return MaterialDynamicColors.I0(materialDynamicColors, dynamicScheme);
            case 17:
                return MaterialDynamicColors.x(materialDynamicColors, dynamicScheme);
            case 18:
                return MaterialDynamicColors.y1(materialDynamicColors, dynamicScheme);
            case 19:
                return MaterialDynamicColors.S(materialDynamicColors, dynamicScheme);
            case 20:
                return MaterialDynamicColors.n(materialDynamicColors, dynamicScheme);
            case 21:
                return MaterialDynamicColors.a0(materialDynamicColors, dynamicScheme);
            case 22:
                return MaterialDynamicColors.Z0(materialDynamicColors, dynamicScheme);
            case 23:
                return MaterialDynamicColors.D1(materialDynamicColors, dynamicScheme);
            case 24:
                return MaterialDynamicColors.P(materialDynamicColors, dynamicScheme);
            case 25:
                return MaterialDynamicColors.G1(materialDynamicColors, dynamicScheme);
            case 26:
                return MaterialDynamicColors.t(materialDynamicColors, dynamicScheme);
            case 27:
                return MaterialDynamicColors.S1(materialDynamicColors, dynamicScheme);
            case 28:
                return MaterialDynamicColors.g0(materialDynamicColors, dynamicScheme);
            // Reached for 29, for any larger value and for negatives, so an out-of-range selector
            // still returns w's result rather than throwing.
            default:
                return MaterialDynamicColors.w(materialDynamicColors, dynamicScheme);
        }
    }
}
