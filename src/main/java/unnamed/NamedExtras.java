/*
 * Contract exposing a name string and an extras byte array.
 */
package unnamed;

public interface NamedExtras {
    String getName();

    byte[] getExtras();
}
