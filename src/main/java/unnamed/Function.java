/*
 * Single-method interface that maps one Object input to an Object result.
 */
package unnamed;

public interface Function {
    Object apply(Object input);

    @Override
    boolean equals(Object object);
}
