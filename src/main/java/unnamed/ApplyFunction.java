/*
 * Wraps one captured object and an integer selector as a single java.util.function.Function. apply
 * casts the captured target and its argument to the types that the chosen static helper expects,
 * then returns that helper's result. The selector is fixed at construction and read again on every
 * call.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.TemperatureCache;
import com.google.android.material.color.utilities.TonalPalette;

import java.util.Map;
import java.util.function.Function;

import kotlin.internal.jdk8.JDK8PlatformImplementations;

import org.apache.commons.compress.compressors.FileNameUtil;
import org.locationtech.proj4j.util.CRSCache;

public final class ApplyFunction implements Function {
    public final Object target;
    public final int kind;

    public ApplyFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object input) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 to 4 each pick a helper, and any other value, negative ones included, falls to
        // the default branch. A target or input of the wrong type for the chosen kind throws
        // ClassCastException at the cast.
        switch (kind) {
            case 0:
                return CRSCache.b((String[]) target, (String) input);
            case 1:
                return DynamicColor.b((TonalPalette) target, (DynamicScheme) input);
            case 2:
                return DynamicColor.a((Hct) target, (DynamicScheme) input);
            case 3:
                return FileNameUtil.a((Map.Entry) target, (String) input);
            case 4:
                // Kind 4 is the only branch that passes the input on without a cast.
                return JDK8PlatformImplementations.b((MappingFunction) target, input);
            default:
                return TemperatureCache.a((TemperatureCache) target, (Hct) input);
        }
    }
}
