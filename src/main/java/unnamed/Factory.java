/*
 * Single-method contract that creates some Object from an Input.
 */
package unnamed;

public interface Factory {

	Object create(Input input);

}
