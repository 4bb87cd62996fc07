/*
 * An error type whose credential type string is fixed to the hierarchy-request constant.
 */
package unnamed;

public final class HierarchyRequestError extends CredentialError {
    public static final Companion Companion = new Companion(null);

    public HierarchyRequestError() {
        super("androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Marker overload that just delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
