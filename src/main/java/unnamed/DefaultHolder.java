/*
 * As an interface field, defaultInstance is implicitly public, static and final and shared by
 * every implementer.
 */
package unnamed;

public interface DefaultHolder {
    ThrowHelper defaultInstance = new ThrowHelper(23);
}
