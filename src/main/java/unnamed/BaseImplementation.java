/*
 * Abstract AttachmentListener base that adds no members of its own.
 */
package unnamed;

public abstract class BaseImplementation implements AttachmentListener {
}
