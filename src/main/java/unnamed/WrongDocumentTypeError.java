/*
 * Each instance passes the same fixed type string to CredentialError and takes no message or
 * cause.
 */
package unnamed;

/**
 * Credential error of the wrong document type.
 */
public final class WrongDocumentTypeError extends CredentialError {
    public static final Companion Companion = new Companion(null);

    public WrongDocumentTypeError() {
        super("androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR");
    }

    public static final class Companion {
        /**
         * Delegates to the no-argument constructor; the marker is ignored.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
