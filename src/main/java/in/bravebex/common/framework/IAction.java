/*
 * Single-method callback that consumes one argument of type T.
 */
package in.bravebex.common.framework;

public interface IAction<T> {
    void accept(T argument);
}
