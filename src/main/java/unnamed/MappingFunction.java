/*
 * A single Function class whose integer selector, fixed at construction, picks one of thirty
 * conversions. The choices are pack200 method or field index lookups, a list copy, static helpers
 * of ClassBands, ClassConstantPool and IcBands, reading a String key or value from a map entry,
 * and MaterialDynamicColors lookups for a DynamicScheme. apply casts its argument to the type the
 * chosen case expects, so a selector paired with the wrong input fails with ClassCastException.
 * Cases 0 to 28 are explicit; every other selector, including negatives, uses
 * MaterialDynamicColors.s1.
 */
package unnamed;

import java.util.Map;

public final class MappingFunction implements java.util.function.Function {
    /**
     * Not checked anywhere; it only decides which branch apply takes.
     */
    public final int selector;

    public MappingFunction(final int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(final Object value) {
        switch (this.selector) {
            case 0:
                // Selectors 0 and 1 both read a CPMethodOrField but return different indices: the
                // ordinary in-class index, or the one kept for constructors.
                return ((org.apache.commons.compress.harmony.pack200.CPMethodOrField) value).getIndexInClass();
            case 1:
                return ((org.apache.commons.compress.harmony.pack200.CPMethodOrField) value).getIndexInClassForConstructor();
            case 2:
                // The ArrayList constructor copies the element references. Adding to or removing
                // from the result therefore leaves the input list unchanged, but the elements
                // themselves are shared.
                return new java.util.ArrayList((java.util.List) value);
            case 3:
                // Selectors 3, 4, 5 and 8 pass the cast argument to a static pack200 or unpack200
                // helper and return its result directly.
                return org.apache.commons.compress.harmony.pack200.ClassBands.f((org.apache.commons.compress.harmony.pack200.CPClass) value);
            case 4:
                return org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool.d((org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry) value);
            case 5:
                return org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool.b((org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry) value);
            case 6:
                // Selectors 6 and 7 take the value or the key of a Map.Entry and cast it to
                // String. A non-String part throws ClassCastException; a null part is returned as
                // null.
                return (String) ((Map.Entry) value).getValue();
            case 7:
                return (String) ((Map.Entry) value).getKey();
            case 8:
                return org.apache.commons.compress.harmony.unpack200.IcBands.n((String) value);
            case 9:
                // Selectors 9 through 28 and the default each call a different static
                // MaterialDynamicColors method with the same scheme. The selector-to-method
                // pairing is the only difference between these branches, so renumbering a case
                // changes which color object callers receive.
                return com.google.android.material.color.utilities.MaterialDynamicColors.m1((com.google.android.material.color.utilities.DynamicScheme) value);
            case 10:
                return com.google.android.material.color.utilities.MaterialDynamicColors.b2((com.google.android.material.color.utilities.DynamicScheme) value);
            case 11:
                return com.google.android.material.color.utilities.MaterialDynamicColors.M((com.google.android.material.color.utilities.DynamicScheme) value);
            case 12:
                return com.google.android.material.color.utilities.MaterialDynamicColors.k((com.google.android.material.color.utilities.DynamicScheme) value);
            case 13:
                return com.google.android.material.color.utilities.MaterialDynamicColors.m((com.google.android.material.color.utilities.DynamicScheme) value);
            case 14:
                return com.google.android.material.color.utilities.MaterialDynamicColors.o0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 15:
                return com.google.android.material.color.utilities.MaterialDynamicColors.r((com.google.android.material.color.utilities.DynamicScheme) value);
            case 16:
                return com.google.android.material.color.utilities.MaterialDynamicColors.e((com.google.android.material.color.utilities.DynamicScheme) value);
            case 17:
                return com.google.android.material.color.utilities.MaterialDynamicColors.F((com.google.android.material.color.utilities.DynamicScheme) value);
            case 18:
                return com.google.android.material.color.utilities.MaterialDynamicColors.c0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 19:
                return com.google.android.material.color.utilities.MaterialDynamicColors.f0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 20:
                return com.google.android.material.color.utilities.MaterialDynamicColors.G0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 21:
                return com.google.android.material.color.utilities.MaterialDynamicColors.i((com.google.android.material.color.utilities.DynamicScheme) value);
            case 22:
                return com.google.android.material.color.utilities.MaterialDynamicColors.F0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 23:
                return com.google.android.material.color.utilities.MaterialDynamicColors.e2((com.google.android.material.color.utilities.DynamicScheme) value);
            case 24:
                return com.google.android.material.color.utilities.MaterialDynamicColors.D0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 25:
                return com.google.android.material.color.utilities.MaterialDynamicColors.V((com.google.android.material.color.utilities.DynamicScheme) value);
            case 26:
                return com.google.android.material.color.utilities.MaterialDynamicColors.a2((com.google.android.material.color.utilities.DynamicScheme) value);
            case 27:
                return com.google.android.material.color.utilities.MaterialDynamicColors.s0((com.google.android.material.color.utilities.DynamicScheme) value);
            case 28:
                return com.google.android.material.color.utilities.MaterialDynamicColors.o((com.google.android.material.color.utilities.DynamicScheme) value);
            // Any selector outside 0 to 28 lands here, so an out-of-range value yields a
            // MaterialDynamicColors result instead of an error.
            default:
                return com.google.android.material.color.utilities.MaterialDynamicColors.s1((com.google.android.material.color.utilities.DynamicScheme) value);
        }
    }
}
