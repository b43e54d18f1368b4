/*
 * Shows text in upper case for the given locale, applied after the single-line transformation from
 * the superclass, so only the displayed text changes case.
 */
package unnamed;

import android.text.method.SingleLineTransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod extends SingleLineTransformationMethod {
    public Locale mLocale;

    @Override
    public final CharSequence getTransformation(final CharSequence charSequence, final View view) {
        CharSequence charSequence2 = super.getTransformation(charSequence, view);
        if (charSequence2 != null) {
            charSequence2 = charSequence2.toString().toUpperCase(mLocale);
            return charSequence2;
        }
        // A null result from the superclass stays null instead of being upper-cased.
        charSequence2 = null;
        return charSequence2;
    }
}
