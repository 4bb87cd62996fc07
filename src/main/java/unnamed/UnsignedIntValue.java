/*
 * Marker interface that extends XmlBeans' XmlUnsignedInt and adds no members.
 */
package unnamed;

import org.apache.xmlbeans.XmlUnsignedInt;

public interface UnsignedIntValue extends XmlUnsignedInt
{
}
