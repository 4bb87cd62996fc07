/*
 * Two-argument math function that returns MathUtils.combinations of n and r, after truncating both
 * doubles to int.
 */
package unnamed;

public class CombinationFunction
	implements MathFunction
{
    @Override
	public double apply(final double[] args, final int count) {
        return MathUtils.combinations((int)args[0], (int)args[1]);
    }

    @Override
	public boolean acceptsArgCount(final int count) {
        return count == 2;
    }

    @Override
	public String toString() {
        return "combin(n, r)";
    }
}
