/*
 * Callable yielding a property value of type V, adding no members.
 */
package reflect;

public interface Property<V> extends Callable<V> {
}
