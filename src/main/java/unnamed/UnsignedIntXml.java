/*
 * Marker interface that adds nothing to the XMLBeans unsigned-int XML type.
 */
package unnamed;

import org.apache.xmlbeans.XmlUnsignedInt;

public interface UnsignedIntXml extends XmlUnsignedInt {}
