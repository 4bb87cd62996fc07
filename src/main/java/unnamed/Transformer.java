/*
 * Single-method contract that maps one Object to another, with no type on either side.
 */
package unnamed;

public interface Transformer {
    Object transform(Object input);
}
