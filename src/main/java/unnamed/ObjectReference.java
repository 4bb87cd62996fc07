package unnamed;

import java.io.IOException;

/**
 * An object reference (OBJR) object.
 */
public class ObjectReference implements Copyable {
    public static final String TYPE = "OBJR";

    private final CosDictionary dictionary;

    /**
     * Creates a new empty object reference.
     */
    public ObjectReference() {
        // A newly built reference always carries the OBJR type name. The dictionary-based
        // constructor keeps whatever type the given node has.
        dictionary = new CosDictionary();
        dictionary.setNameValue(CosNames.TYPE, TYPE);
    }

    /**
     * Creates an object reference from a given dictionary node.
     *
     * @param dictionary the node to create the object from
     */
    public ObjectReference(final CosDictionary dictionary) {
        // The node is kept as given, not copied, so later edits through this object show up in
        // that node and the reverse.
        this.dictionary = dictionary;
    }

    @Override
    public CosDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Gets the referenced object.
     */
    public Copyable getReferencedObject() {
        // Returns null when the entry is absent, is not a dictionary, or cannot be read.
        final FlagMessage obj = getDictionary().getItem(CosNames.OBJECT);

        if (!(obj instanceof CosDictionary)) {
            return null;
        }

        try {
            // A stream also passes the dictionary check above, so it is tried first. If no stream
            // object can be built, it falls through to the generic dictionary view.
            if (obj instanceof CosStream) {
                final StreamObject ois = StreamObject.create(obj, null);
                if(ois != null) {
                    return ois;
                }
            }

            final CosDictionary dic = (CosDictionary) obj;
            final BaseItemView refObj = BaseItemView.create(obj);
            // a fallback object is only accepted when the dictionary carries the expected type
            if (refObj instanceof FallbackItemView &&
                    !CosNames.REFERENCED_TYPE.equals(dic
                            .getItem(CosNames.TYPE))) {
                return null;
            }
            return refObj;
        } catch (final IOException ex) {
            // Read failures are reported as "no referenced object" rather than thrown.
            return null;
        }
    }

    /**
     * Sets the referenced object.
     *
     * @param reference Object to reference.
     */
    public void setObject(final BaseItemView reference) {
        // Both setters write the same key, so whichever runs last replaces the other's value.
        getDictionary().setItem(CosNames.OBJECT, reference);
    }

    public void setObjectStream(final StreamObject reference) {
        getDictionary().setItem(CosNames.OBJECT, reference);
    }
}
