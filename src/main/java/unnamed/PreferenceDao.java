/*
 * Stores and reads long values keyed by string in a Room table named Preference. findIdByKey runs
 * a one-parameter select and returns the first row's long_value. It returns null when no row
 * matches or the column holds NULL. register writes one entity through an insertion adapter whose
 * INSERT OR REPLACE statement overwrites a conflicting row, and does so between the database calls
 * around a try/finally.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class PreferenceDao implements MarkLookup {
    public final RoomDatabase __db;
    public final PreferenceInsertionAdapter insertionAdapter;

    @Override
    public Long findIdByKey(String str) {
        RoomSqlQuery query = RoomSqlQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        // A null key is bound as SQL NULL, and `key`=NULL is never true, so the method then
        // returns null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.__db.d();
        Cursor cursor = DbUtil.query(this.__db, query, false, null);
        try {
            return cursor.moveToFirst() ? !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null : null;
        } finally {
            // The cursor is closed and the acquired query released even when reading the row
            // throws.
            cursor.close();
            query.release();
        }
    }

    public PreferenceDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.insertionAdapter = new PreferenceInsertionAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bindEntity(StatementBinder statementBinder, Object obj) {
                bind(statementBinder, (PreferenceEntity) obj);
            }

            public void bind(StatementBinder statementBinder, PreferenceEntity preferenceEntity) {
                // Key and value go to positions 1 and 2, matching the column order in createQuery;
                // a null field is bound as SQL NULL.
                if (preferenceEntity.getKey() == null) {
                    statementBinder.bindNull(1);
                } else {
                    statementBinder.bindString(1, preferenceEntity.getKey());
                }
                if (preferenceEntity.getLongValue() == null) {
                    statementBinder.bindNull(2);
                } else {
                    statementBinder.bindLong(2, preferenceEntity.getLongValue().longValue());
                }
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void register(PreferenceEntity preferenceEntity) {
        this.__db.d();
        this.__db.e();
        // The finally block runs whether the insert throws or not.
        try {
            this.insertionAdapter.insert(preferenceEntity);
            this.__db.D();
        } finally {
            this.__db.i();
        }
    }
}
