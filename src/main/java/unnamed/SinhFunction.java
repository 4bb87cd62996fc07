/*
 * Computes sinh of the first parameter as (e^x − e^−x) / 2, ignoring other parameters and
 * arraySize.
 */
package unnamed;

public class SinhFunction implements MathFunction {

    @Override
    public double evaluate(double[] parameters, int arraySize) {
        return (Math.pow(Math.E, parameters[0]) - Math.pow(Math.E, -1 * parameters[0])) / 2;
    }

    @Override
    public boolean isSingleArg(int pos) {
        return pos == 1;
    }

    @Override
    public String toString() {
        return "sinh(x)";
    }
}
