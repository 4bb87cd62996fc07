/*
 * Lets callers register a font listener and query fonts by family.
 */
package unnamed;

import java.util.List;

public interface FontProvider {
    void registerListener(FontListener fontListener);

    List queryFonts(String fontFamily);

}
