/*
 * Abstract base implementing AttachmentListener, adding no members of its own.
 */
package unnamed;

public abstract class BaseAttachmentListener implements AttachmentListener {}
