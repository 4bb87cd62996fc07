package unnamed;

/**
 * The node and the string form both come from the same getValue result.
 */
public abstract class StringExpression extends BaseExpression {
	@Override
	public FlagMessage toNode() {
		return CosNames.valueOf(getValue());
	}
	@Override
	public String toString() {
		return getValue();
	}
}
