/*
 * Single-method contract taking variables, two records and a continuation, and returning an
 * Object.
 */
package unnamed;

import java.util.Map;

public interface ResultProcessor {

    Object process(Map variables, Record param, Record returnValue, Continuation2 cont);

}
