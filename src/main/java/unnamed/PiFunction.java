/*
 * Zero-argument math function that ignores its inputs and returns pi as a double.
 */
package unnamed;

public class PiFunction
	implements MathFunction
{
    @Override
	public double apply(final double[] args, final int count) {
        return 3.14159265358979323846;
    }

    @Override
	public boolean acceptsArgCount(final int count) {
        return count == 0;
    }

    @Override
	public String toString() {
        return "pi()";
    }
}
