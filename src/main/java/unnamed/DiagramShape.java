/*
 * XmlBeans view of a shape element: its cell and section arrays, plus three optional style values
 * that each have an isSet check.
 */
package unnamed;

import org.apache.xmlbeans.XmlObject;

public interface DiagramShape extends XmlObject
{
    CellElement[] getCellArray();

    SectionElement[] getSectionArray();

    long getTextStyle();

    boolean isSetTextStyle();

    long getFillStyle();

    boolean isSetFillStyle();

    long getLineStyle();

    boolean isSetLineStyle();
}
