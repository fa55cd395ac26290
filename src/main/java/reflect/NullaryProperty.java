/*
 * Property read with no arguments, its value returned directly by get.
 */
package reflect;

import functions.Accessor;

public interface NullaryProperty<V> extends Property<V>, Accessor<V> {
    V get();
}
