/*
 * Plain mutable record whose five public fields start at Java defaults.
 */
package unnamed;

public final class MorphState {
    public boolean enabled;
    public int count;
    public float scale;
    public float offset;
    public Object payload;

    public MorphState() {
    }
}
