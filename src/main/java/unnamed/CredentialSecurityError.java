/*
 * Credential error whose type is fixed to the security-error string; the nested Companion carries
 * no state.
 */
package unnamed;

public final class CredentialSecurityError extends CredentialError {
   public static final Companion Companion = new Companion();

   public CredentialSecurityError() {
      super("androidx.credentials.TYPE_SECURITY_ERROR");
   }

   public static final class Companion {
      public Companion() {
      }
   }
}
