/*
 * Holds one eagerly created SecondFactory that getInstance returns to every caller.
 */
package unnamed;

public abstract class InstanceHolder {

    private static final SecondFactory INSTANCE = new SecondFactory();

    public static SecondFactory getInstance() {
        return INSTANCE;
    }
}
