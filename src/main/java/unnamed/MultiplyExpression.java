package unnamed;

/**
 * An expression consisting of the product of two other expressions.
 */
public class MultiplyExpression extends BinaryExpression {
    /**
     * Create a new MultiplyExpression.
     *
     * @param a the first expression of the product.
     * @param b the second expression of the product.
     */
    public MultiplyExpression(final Expression a, final Expression b) {
        super(a, b);
    }

    @Override
    public double evaluate(final VariableSet variables, final EvaluationOptions options) {
        // Both sides are always evaluated, left first, even when one side is zero.
        return left.evaluate(variables, options) * right.evaluate(variables, options);
    }

    @Override
    public String getOperator() {
        return "*";
    }
}
