/*
 * Abstract base that adds no members to AttachmentListener.
 */
package unnamed;

public abstract class BaseProvider implements AttachmentListener {
}
