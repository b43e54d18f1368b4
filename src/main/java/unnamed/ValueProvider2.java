/*
 * Declares one no-argument get that returns an Object.
 */
package unnamed;

public interface ValueProvider2 {
    public Object get();
}
