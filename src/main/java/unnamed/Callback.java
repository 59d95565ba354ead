/*
 * Single-method callback that receives a boolean flag, a byte code and an int value.
 */
package unnamed;

public interface Callback {

    void handle(boolean flag, byte code, int value);
}
