/*
 * Keeps WorkRecord objects keyed by WorkGenerationalId in a map that keeps insertion order, and
 * each method here reads or changes that map only while holding lock. getOrCreateById creates
 * records on demand, and getOrCreateBySpec reaches it by deriving the id from a WorkSpec. Records
 * are removed either by a single id or together for every id that shares a work spec id.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WorkRegistry {
    public final Object lock = new Object();
    public final Map workMap = new LinkedHashMap();

    public final boolean containsId(WorkGenerationalId workGenerationalId) {
        Preconditions4.checkNotNullParameter(workGenerationalId, "id");
        boolean containsId;
        synchronized (this.lock) {
            Map map = this.workMap;
            containsId = map.containsKey(workGenerationalId);
        }
        return containsId;
    }

    /**
     * Returns the removed record, or null when the id was not present.
     */
    public final WorkRecord removeById(WorkGenerationalId workGenerationalId) {
        Preconditions4.checkNotNullParameter(workGenerationalId, "id");
        WorkRecord workRecord;
        synchronized (this.lock) {
            workRecord = (WorkRecord)this.workMap.remove(workGenerationalId);
        }
        return workRecord;
    }

    /**
     * Collects matches into a separate map before removing them, because removing from workMap
     * while iterating its entry set would throw ConcurrentModificationException. Returns the
     * removed records in insertion order, or an empty list when none match.
     */
    public final List removeByWorkSpecId(String workSpecId) {
        Preconditions4.checkNotNullParameter(workSpecId, "workSpecId");
        List list;
        synchronized (this.lock) {
            LinkedHashMap matching = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) this.workMap.entrySet()) {
                if (!Preconditions4.areEqual(((WorkGenerationalId)entry.getKey()).getWorkSpecId(), workSpecId)) continue;
                matching.put(entry.getKey(), entry.getValue());
            }
            for (WorkGenerationalId workGenerationalId : (Set<WorkGenerationalId>) matching.keySet()) {
                this.workMap.remove(workGenerationalId);
            }
            list = CollectionUtils.toList((Iterable)matching.values());
        }
        return list;
    }

    /**
     * Lookup and insertion happen in one synchronized block, so concurrent callers of this method
     * with the same id get the same record.
     */
    public final WorkRecord getOrCreateById(WorkGenerationalId workGenerationalId) {
        Preconditions4.checkNotNullParameter(workGenerationalId, "id");
        WorkRecord workRecord;
        synchronized (this.lock) {
            Map map = this.workMap;
            workRecord = (WorkRecord)map.get(workGenerationalId);
            if (workRecord == null) {
                workRecord = new WorkRecord(workGenerationalId);
                map.put(workGenerationalId, workRecord);
            }
        }
        return workRecord;
    }

    public final WorkRecord getOrCreateBySpec(WorkSpec workSpec) {
        Preconditions4.checkNotNullParameter(workSpec, "spec");
        return this.getOrCreateById(WorkSpecKt.generationalId(workSpec));
    }
}
