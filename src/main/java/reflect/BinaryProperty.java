/*
 * Property read from two inputs through getValue, or through the function getGetter returns.
 */
package reflect;

import functions.Reference;

public interface BinaryProperty<D, E, V> extends Property<V>, Reference<D, E, V> {

    BinaryPropertyGetter<D, E, V> getGetter();

    V getValue(D d, E e);

    public interface BinaryPropertyGetter<D, E, V> extends Function, Reference<D, E, V> {
    }
}
