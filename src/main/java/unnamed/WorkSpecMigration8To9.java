/*
 * Database migration from version 8 to 9 that adds a run_in_foreground column to workspec.
 */
package unnamed;

public final class WorkSpecMigration8To9 extends DatabaseMigration {
    public static final WorkSpecMigration8To9 INSTANCE = new WorkSpecMigration8To9();

    public WorkSpecMigration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(final SqlDatabase db) {
        Preconditions4.checkParameterNotNull(db, "db");
        // SQLite requires a default value to add a NOT NULL column, so existing rows get 0.
        db.execSql("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0");
    }
}
