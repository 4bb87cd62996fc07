/*
 * Single-argument function that returns the ceiling of in[0] and accepts only len == 1.
 */
package unnamed;

public class CeilFunction implements MathFunction {
	@Override
	public double evaluate(double in[], int len) {
		return Math.ceil(in[0]);
	}

	@Override
	public boolean accepts(int len) {
		return len == 1;
	}

	@Override
	public String toString() {
		return "ceil(x)";
	}
}
