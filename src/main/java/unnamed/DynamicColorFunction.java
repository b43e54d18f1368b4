/*
 * Exposes a MaterialDynamicColors lookup as a java.util.function.Function from DynamicScheme to a
 * color result, letting one class stand in for fourteen separate lookups. The kind stored at
 * construction selects which accessor apply calls; each receives the captured
 * MaterialDynamicColors instance and the scheme. The argument must be a DynamicScheme, or the cast
 * in apply throws ClassCastException.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {
    /**
     * Values 0 to 12 each map to one static accessor; every other value, negatives included, falls
     * through to highestSurface.
     */
    public final int kind;
    public final MaterialDynamicColors colors;

    public DynamicColorFunction(MaterialDynamicColors materialDynamicColors, int i) {
        this.kind = i;
        this.colors = materialDynamicColors;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        DynamicScheme dynamicScheme = (DynamicScheme) obj;
        switch (this.kind) {
            case 0:
                return MaterialDynamicColors.e1(this.colors, dynamicScheme);
            case 1:
                return MaterialDynamicColors.I(this.colors, dynamicScheme);
            case 2:
                return MaterialDynamicColors.p1(this.colors, dynamicScheme);
            case 3:
                return MaterialDynamicColors.u1(this.colors, dynamicScheme);
            case 4:
                return MaterialDynamicColors.h(this.colors, dynamicScheme);
            case 5:
                return MaterialDynamicColors.J1(this.colors, dynamicScheme);
            case 6:
                return MaterialDynamicColors.B0(this.colors, dynamicScheme);
            case 7:
                return MaterialDynamicColors.f1(this.colors, dynamicScheme);
            case 8:
                return MaterialDynamicColors.t0(this.colors, dynamicScheme);
            case 9:
                return MaterialDynamicColors.a(this.colors, dynamicScheme);
            case 10:
                return MaterialDynamicColors.f(this.colors, dynamicScheme);
            case 11:
                return MaterialDynamicColors.Q(this.colors, dynamicScheme);
            case 12:
                return MaterialDynamicColors.z0(this.colors, dynamicScheme);
            // The only branch that calls an instance method on colors rather than a static method
            // taking it as a parameter.
            default:
                return this.colors.highestSurface(dynamicScheme);
        }
    }
}
