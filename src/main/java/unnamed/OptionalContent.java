/*
 * Holds a CosDictionary that describes optional content. The static wrap method picks the class to
 * build from the dictionary's type entry.
 */
package unnamed;

import com.tom_roush.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;

public class OptionalContent implements Copyable {
    /**
     * Either a new empty dictionary from the no-argument constructor or the one passed in; the
     * given one is kept as is, not copied.
     */
    protected final CosDictionary dictionary;

    public OptionalContent() {
        dictionary = new CosDictionary();
    }

    public static OptionalContent wrap(CosDictionary dict) {
        // The type entry chooses the class: a group type gives PDOptionalContentGroup, a
        // membership type gives OptionalContentMembership, and any other or absent type gives
        // plain OptionalContent.
        FlagMessage type = dict.getItem(CosNames.TYPE_KEY);

        if (CosNames.GROUP_TYPE.equals(type)) {
            return new PDOptionalContentGroup(dict);
        } else if (CosNames.MEMBERSHIP_TYPE.equals(type)) {
            return new OptionalContentMembership(dict);
        } else {
            return new OptionalContent(dict);
        }
    }

    public OptionalContent(CosDictionary dict) {
        this.dictionary = dict;
    }

    @Override
    public CosDictionary getDictionary() {
        return this.dictionary;
    }
}
