/*
 * Defines a single-character predicate that subclasses implement to decide a match.
 */
package unnamed;

public abstract class CharMatcher {
    public abstract boolean matches(char c);
}
