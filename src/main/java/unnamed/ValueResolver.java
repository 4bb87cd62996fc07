package unnamed;

public interface ValueResolver {

	/**
	 * Resolves a value for the given record.
	 * @param record the input record
	 * @param c continuation
	 * @return the resolved value
	 */
	Object resolve(Record record, Continuation2 c);

}
