/*
 * A one-argument math function that returns the sign of its input as 1, -1 or 0.
 */
package unnamed;

public class SignFunction implements MathFunction {
    @Override
    public boolean supportsArgumentCount(int parameterCount) {
        return parameterCount == 1;
    }

    @Override
    public double evaluate(double[] args, int functionIndex) {
        final double x = args[0];
        // NaN fails both comparisons and gives 0, and -0.0 also gives 0.
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }

    @Override
    public String toString() {
        return "sign(x)";
    }
}
