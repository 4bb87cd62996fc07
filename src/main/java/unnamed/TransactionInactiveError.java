/*
 * Credential error with a fixed inactive-transaction type string. The marker constructor of its
 * stateless Companion ignores its argument and delegates to the no-argument one.
 */
package unnamed;

/**
 * Error of the transaction-inactive credential type.
 */
public final class TransactionInactiveError extends CredentialError {
    public static final Companion Companion = new Companion(null);

    public TransactionInactiveError() {
        super("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR");
    }

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
