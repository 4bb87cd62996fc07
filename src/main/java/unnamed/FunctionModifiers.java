/*
 * Interface exposing boolean modifier flags of a callable, redeclaring isSuspend from a parent
 * type.
 */
package unnamed;

public interface FunctionModifiers extends ReflectedCallable, DataSource {

    boolean isOperator();

    boolean isInfix();

    boolean isInline();

    boolean isExternal();

    @Override
    boolean isSuspend();
}
