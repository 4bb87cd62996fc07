/*
 * Gathers, while user data is parsed for a Firestore user-data source, the field paths written
 * (the field mask) and the field transforms. Parsers add entries through addToFieldMask and
 * addFieldTransform. One of the create methods then packages the collected state: set and update
 * data take the whole mask and all transforms, merge data keeps only transforms the given mask
 * matches, and query data goes into a SessionFactory. containsField checks whether a path already
 * covers anything recorded.
 */
package unnamed;

import com.google.firebase.firestore.core.UserData$Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ParseContext {
    public final UserData$Source source;
    /**
     * A set, so repeated paths collapse; the transform list below keeps order and duplicates.
     */
    public final Set<FieldPath> fieldMask = new HashSet<FieldPath>();
    public final ArrayList<FieldTransformEntry> fieldTransforms;

    public ParseContext(UserData$Source source) {
        super();
        this.source = source;
        this.fieldTransforms = new ArrayList<FieldTransformEntry>();
    }


    public static UserData$Source getSource(ParseContext parseContext) {
        return parseContext.source;
    }

    public void addToFieldMask(FieldPath fieldPath) {
        fieldMask.add(fieldPath);
    }

    public void addFieldTransform(FieldPath fieldPath, TransformOperation transformOperationi) {
        fieldTransforms.add(new FieldTransformEntry(fieldPath, transformOperationi));
    }

    /**
     * Returns true when fieldPath isPrefixOf some recorded mask path, or failing that, some
     * recorded transform path; false when both are empty.
     */
    public boolean containsField(FieldPath fieldPath) {

        Iterator mask = fieldMask.iterator();
        while(mask.hasNext()){
            FieldPath path = (FieldPath) mask.next();
            if(fieldPath.isPrefixOf(path)){
                return true;
            }

        }

        Iterator trasforms = fieldTransforms.iterator();
        while(trasforms.hasNext()){
            FieldTransformEntry next = (FieldTransformEntry) trasforms.next();
            if(fieldPath.isPrefixOf(next.getFieldPath())){
                return true;
            }
        }

        return false;
    }

    /**
     * Passes this context as parent, so the nested one can record into the same mask and transform
     * list.
     */
    public NestedParseContext createNestedContext() {
        return new NestedParseContext(this,
                FieldPath.EMPTY_PATH, false, null);
    }

    public ParsedSetData createSetData(DatabaseContext context) {
        // unmodifiableList is a view, not a copy, so transforms added to this context afterwards
        // still show through.
        return new ParsedSetData(context, FieldMask.of(fieldMask),
                Collections.unmodifiableList(fieldTransforms));
    }

    /**
     * Uses the caller's mask rather than the collected one. Example: transforms on a and b with a
     * mask matching only a keeps one transform.
     */
    public ParsedSetData createMergeData(DatabaseContext databaseContext, FieldMask mask) {
        List<FieldTransformEntry> filteredTransformers = new ArrayList<>();
        for (FieldTransformEntry t : fieldTransforms) {
            if (mask.matchesAny(t.getFieldPath())) {
                filteredTransformers.add(t);
            }
        }
        return new ParsedSetData(databaseContext, mask, Collections.unmodifiableList(filteredTransformers));
    }

    public ParsedSetData createUpdateData(DatabaseContext context) {
        // Update data carries the collected mask and the transforms.
        return new ParsedSetData(context, FieldMask.of(fieldMask),
                Collections.unmodifiableList(fieldTransforms));
    }

    public SessionFactory createQueryData(DatabaseContext context) {
        return new SessionFactory(context,
                FieldMask.of(fieldMask),
                Collections.unmodifiableList(fieldTransforms));
    }

}
