/*
 * Adds no members; implementers need only satisfy Encoder2.
 */
package unnamed;

public interface MarkerInterface extends Encoder2 {
}
