/*
 * Invokable element returning R, called with positional arguments or an argument map, and
 * describing its parameters, return type, visibility and modifiers.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface Callable<R> extends AnnotatedElement {
    R call(Object... args);

    R callBy(Map<Object, ? extends Object> args);

    List<Object> getParameters();

    TypeInfo getReturnType();

    List<Object> getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
