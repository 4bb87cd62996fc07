/*
 * Keeps objects and their revision numbers in two parallel lists, created lazily on first use,
 * where the entries at the same index belong together. add appends to both lists to keep them
 * aligned. updateRevision finds the first equal object through indexOf and replaces only that
 * object's number, and does nothing when the object is absent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RevisionList<T> {

    private List<T> objects;

    private List<Integer> revisionNumbers;

    private List<T> getObjects() {
        if (objects == null) {
            objects = new ArrayList<>();
        }
        return objects;
    }

    private List<Integer> getRevisionNumbers() {
        if (revisionNumbers == null) {
            revisionNumbers = new ArrayList<>();
        }
        return revisionNumbers;
    }

    public void add(T object, int revisionNumber) {
        getObjects().add(object);
        getRevisionNumbers().add(revisionNumber);
    }

    public T get(int index) {
        return getObjects().get(index);
    }

    public int getRevisionNumber(int index) {
        return getRevisionNumbers().get(index);
    }

    public void updateRevision(T object, int revisionNumber) {
        int index = getObjects().indexOf(object);
        if (index > -1) {
            getRevisionNumbers().set(index, revisionNumber);
        }
    }

    public int size() {
        return getObjects().size();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Produces text such as "object=a, revisionNumber=1; object=b, revisionNumber=2", or an
        // empty string when nothing was added.
        for (int i = 0; i < getObjects().size(); i++) {
            if (i > 0) {
                result.append("; ");
            }
            result.append("object=");
            result.append(getObjects().get(i));
            result.append(", revisionNumber=");
            result.append(getRevisionNumber(i));
        }
        return result.toString();
    }
}
