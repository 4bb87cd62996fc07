/*
 * Immutable holder pairing a ViewSnapshot with the list of changes that came with it. The list is
 * stored as passed, not copied.
 */
package unnamed;

import com.google.firebase.firestore.core.ViewSnapshot;

import java.util.List;

/**
 * Holds a ViewSnapshot together with a list of changes.
 */
public class ViewSnapshotChanges {

    public final ViewSnapshot snapshot;
    public final List changes;

    public ViewSnapshotChanges(ViewSnapshot viewSnapshot, List viewChanges) {
        super();
        snapshot = viewSnapshot;
        changes = viewChanges;
    }

    public List getChanges() {
        return changes;
    }

    public ViewSnapshot getSnapshot() {
        return snapshot;
    }
}
