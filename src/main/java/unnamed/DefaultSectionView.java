/*
 * Concrete BaseSectionView that only hands its TypeDescriptor to the superclass constructor.
 */
package unnamed;

public class DefaultSectionView extends BaseSectionView {
    public DefaultSectionView(TypeDescriptor typeDescriptor) {
        super(typeDescriptor);
    }
}
