/*
 * Credential error whose constructor fixes the type string for an attribute-in-use failure; its
 * Companion holder carries no members of its own.
 */
package unnamed;

public final class AttributeInUseError extends CredentialError {

  public AttributeInUseError() {
    super("androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR");
  }

  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

  public static final class Companion {

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {}
  }
}
