/*
 * Marker interface that adds nothing to XmlObject.
 */
package unnamed;

import org.apache.xmlbeans.XmlObject;

public interface PageElement extends XmlObject {
}
