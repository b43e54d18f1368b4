/*
 * Single-method contract for work that returns a result object when execute is called.
 */
package unnamed;

public interface Task2 {
  Object execute();
}
