/*
 * Declares an abstract subclass of CharMatcher that adds no members of its own.
 */
package unnamed;

public abstract class AbstractTask extends CharMatcher {}
