/*
 * Predicate that checks values against one expected string, with the mode given at construction
 * picking how. Mode 1 is plain String equality. Modes 0, 2, 3, 4 and the default pass expected and
 * the cast value to IntentSanitizer.Builder helpers.
 */
package unnamed;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentFilterPredicate implements Predicate {
    public final String expected;
    public final int mode;

    public IntentFilterPredicate(String expected, int mode) {
        this.mode = mode;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object value) {
        int mode = this.mode;
        String expected = this.expected;
        switch (mode) {
            case 0:
                return IntentSanitizer.Builder.g(expected, (Uri) value);
            case 1:
                // equals is called on expected, so a null value returns false while a null
                // expected throws NullPointerException. A value that is not a String fails at the
                // cast.
                return expected.equals((String) value);
            case 2:
                return IntentSanitizer.Builder.c(expected, (ComponentName) value);
            case 3:
                return IntentSanitizer.Builder.n(expected, (Uri) value);
            case 4:
                return IntentSanitizer.Builder.d(expected, (Uri) value);
            default:
                return IntentSanitizer.Builder.h(expected, (Uri) value);
        }
    }
}
