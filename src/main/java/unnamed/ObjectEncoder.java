/*
 * Narrows Encoder2 to object encoding and adds no members of its own.
 */
package unnamed;

public interface ObjectEncoder extends Encoder2 {
}
