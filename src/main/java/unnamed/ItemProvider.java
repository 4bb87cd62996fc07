/*
 * Item source that can also return its items as a list.
 */
package unnamed;

import java.util.List;

public interface ItemProvider extends ItemSource {
    List getItems();
}
