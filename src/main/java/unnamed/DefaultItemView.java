/*
 * Concrete BaseItemView that only passes its TypeDescriptor to the superclass constructor.
 */
package unnamed;

public class DefaultItemView extends BaseItemView {
    public DefaultItemView(TypeDescriptor typeDescriptor) {
        super(typeDescriptor);
    }
}
