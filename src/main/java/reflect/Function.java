/*
 * Callable that is also an Invocation, adding flags for external, infix, inline and operator
 * functions.
 */
package reflect;

import invocation.Invocation;

public interface Function<R> extends Callable<R>, Invocation<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
