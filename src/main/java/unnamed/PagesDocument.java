package unnamed;

import java.io.InputStream;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

/**
 * A document containing one pages(CT_Pages) element.
 */
public interface PagesDocument extends XmlObject {
    /**
     * Resolved once when the interface is first loaded. The type system name and the handle must
     * match the compiled schema on this class loader, or loading fails.
     */
    SchemaType schemaType =
            (SchemaType) XmlBeans.typeSystemForClassLoader(PagesDocument.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2")
                    .resolveHandle("pages52f4doctype");

    /**
     * Gets the "pages" element
     */
    PageCollection getPages();

    /**
     * A factory class with only static methods to create instances of this type.
     */
    abstract class Parser {
        /**
         * Parses the inputstream as a PagesDocument.
         * @param inputStream the inputstream to open the {@link PagesDocument}
         * @return the {@link PagesDocument} constructed from the inputstream
         */
        public static PagesDocument parse(InputStream inputStream) {
            // Passes null options, so parsing uses the loader's defaults.
            return (PagesDocument)POIXMLTypeLoader.parse(inputStream, schemaType, null);
        }
    }
}
