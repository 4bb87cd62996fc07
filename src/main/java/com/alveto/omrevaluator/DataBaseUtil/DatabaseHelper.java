/*
 * Opens the app's single SQLite file through ORMLite, creates its ten entity tables on first open
 * and migrates them when the stored schema version is older than DATABASE_VERSION. Callers get the
 * one shared helper from getInstance and then ask it for typed DAOs. Each DAO getter builds its
 * DAO on first use and keeps it in a field, so later calls, including those made during onUpgrade,
 * reuse the same object. onUpgrade either rebuilds every table or runs raw ALTER TABLE steps
 * chained by switch fall-through.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import android.content.Context;
import java.sql.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static String TAG ="TAG_OMR";

    private static final String DATABASE_NAME = "templates_database.db";
    /**
     * Android compares this with the version stored in the file and calls onUpgrade with the
     * stored value as oldVersion. A device already at 27 would reach the default branch on a later
     * bump and get no migration unless a case for 27 is added above it.
     */
    private static final int DATABASE_VERSION = 27;

    private String DEFALUT_CLASS = "Default";

    private Dao<SheetImageModel, Integer> sheetImageDAO = null;
    private Dao<StudentDataModel, Integer> studentDAO = null;
    private Dao<FileDataModel, Integer> fileDAO = null;
    private Dao<TemplateDataJsonModel, Integer> templateJsonDAO = null;
    private Dao<ResultDataJsonModel, Integer> resultJsonDAO = null;
    private Dao<ClassDataModel, Integer> classJsonDAO = null;
    private Dao<LabelProfileJsonModel, Integer> labelProfileJsonDAO = null;
    private Dao<SmsTemplateDataModel, Integer> smsTemplateDAO = null;
    private Dao<TemplateHeaderJsonDataModel, Integer> headerProfileJsonDAO = null;
    private Dao<ArchivedLocalDataModel, String> archivedLocalDataModelDao = null;

    /**
     * Created lazily. init builds it only while it is null, so the Context from the first
     * getInstance call is the one kept and contexts passed later are ignored.
     */
    static private DatabaseHelper instance=null;

    static public DatabaseHelper getInstance(Context context) {
        init(context);
        return instance;
    }

    static private void init(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
    }

    /**
     * Private, so instances come only through getInstance. The null argument leaves SQLite's
     * default cursor factory in place.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every DAO getter below follows this pattern. getDao is called once and the result is cached.
     * If getDao throws, the exception is only printed, the field stays null and this call returns
     * null, so the next call tries again.
     */
    public Dao<ArchivedLocalDataModel, String> getArchiveLocalDAO() {
        if (this.archivedLocalDataModelDao == null) {
            try {
                this.archivedLocalDataModelDao = getDao(ArchivedLocalDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.archivedLocalDataModelDao;
    }

    public Dao<ClassDataModel, Integer> getClassJsonDAO() {
        if (this.classJsonDAO == null) {
            try {
                this.classJsonDAO = getDao(ClassDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.classJsonDAO;
    }

    public Dao<FileDataModel, Integer> getFileDAO() {
        if (this.fileDAO == null) {
            try {
                this.fileDAO = getDao(FileDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.fileDAO;
    }

    public Dao<TemplateHeaderJsonDataModel, Integer> getHeaderProfileJsonDAO() {
        if (this.headerProfileJsonDAO == null) {
            try {
                this.headerProfileJsonDAO = getDao(TemplateHeaderJsonDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.headerProfileJsonDAO;
    }

    public Dao<LabelProfileJsonModel, Integer> getLabelProfileJsonDAO() {
        if (this.labelProfileJsonDAO == null) {
            try {
                this.labelProfileJsonDAO = getDao(LabelProfileJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.labelProfileJsonDAO;
    }

    public Dao<ResultDataJsonModel, Integer> getResultJsonDAO() {
        if (this.resultJsonDAO == null) {
            try {
                this.resultJsonDAO = getDao(ResultDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.resultJsonDAO;
    }

    public Dao<SheetImageModel, Integer> getSheetImageDAO() {
        if (this.sheetImageDAO == null) {
            try {
                this.sheetImageDAO = getDao(SheetImageModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.sheetImageDAO;
    }

    public Dao<SmsTemplateDataModel, Integer> getSmsTemplateDAO() {
        if (this.smsTemplateDAO == null) {
            try {
                this.smsTemplateDAO = getDao(SmsTemplateDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.smsTemplateDAO;
    }

    public Dao<StudentDataModel, Integer> getStudentDAO() {
        if (this.studentDAO == null) {
            try {
                this.studentDAO = getDao(StudentDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.studentDAO;
    }

    public Dao<TemplateDataJsonModel, Integer> getTemplateJsonDAO() {
        if (this.templateJsonDAO == null) {
            try {
                this.templateJsonDAO = getDao(TemplateDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.templateJsonDAO;
    }

    /**
     * Creates all ten tables in the same order as the rebuild branch of onUpgrade.
     * createTableIfNotExists leaves any table that already exists untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {

            TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, StudentDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, FileDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ClassDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, LabelProfileJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SmsTemplateDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TemplateHeaderJsonDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ArchivedLocalDataModel.class);

            Log.d(TAG, "table class created");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Versions up to 21 are rebuilt from scratch; later ones apply each migration step in turn
        switch (oldVersion){
            // Example: oldVersion 12 lands here. Every table is dropped and recreated from the
            // current model classes, which deletes all stored rows.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                try {

                    // The true argument makes dropTable ignore errors such as a missing table, so
                    // one absent table does not stop the rest from being dropped.
                    TableUtils.dropTable(connectionSource, SheetImageModel.class, true);
                    TableUtils.dropTable(connectionSource, StudentDataModel.class, true);
                    TableUtils.dropTable(connectionSource, FileDataModel.class, true);
                    TableUtils.dropTable(connectionSource, TemplateDataJsonModel.class, true);
                    TableUtils.dropTable(connectionSource, ResultDataJsonModel.class, true);
                    TableUtils.dropTable(connectionSource, ClassDataModel.class, true);
                    TableUtils.dropTable(connectionSource, LabelProfileJsonModel.class, true);
                    TableUtils.dropTable(connectionSource, SmsTemplateDataModel.class, true);
                    TableUtils.dropTable(connectionSource, TemplateHeaderJsonDataModel.class, true);
                    TableUtils.dropTable(connectionSource, ArchivedLocalDataModel.class, true);

                    TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, StudentDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, FileDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, ClassDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, LabelProfileJsonModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, SmsTemplateDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, TemplateHeaderJsonDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, ArchivedLocalDataModel.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here skips the trailing uploadId step below; only the path from case
                // 22 to case 26 reaches that step.
                return;
            // No break ends cases 22 to 25, so each runs its own steps and then falls into the
            // next. For example, oldVersion 23 runs the 23, 24 and 25 steps, breaks at 26 and then
            // adds uploadId after the switch.
            case 22:
                // Each migration step sits in its own try block. In SQLite, an ALTER that adds a
                // column the table already has throws; the catch prints it and skips only the rest
                // of that block, and later blocks still run.
                try {
                    // createTableIfNotExists makes sure the table exists before it is altered. The
                    // DAO serves only as a way to run raw SQL, and the statements name the table
                    // directly.
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel, Integer> temInteger = getTemplateJsonDAO();
                    // SQLite needs a default when it adds a NOT NULL column to existing rows, so
                    // every old template starts with these three flags at 0 (false).
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isCloudSyncOn' boolean NOT NULL default 0;");
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isSynced' boolean NOT NULL default 0;");
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isPublished' boolean NOT NULL default 0;");
                    // These three columns are nullable, so existing rows get NULL.
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'cloudId' INTEGER;");
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'lastUpdatedOn' INTEGER;");
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'lastSyncedOn' INTEGER;");
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
                    Dao<ResultDataJsonModel, Integer> resultInteger = getResultJsonDAO();
                    resultInteger.executeRaw("ALTER TABLE 'result_json' ADD COLUMN 'isSynced' boolean NOT NULL default 0;");
                    resultInteger.executeRaw("ALTER TABLE 'result_json' ADD COLUMN 'isPublished' boolean NOT NULL default 0;");
                } catch (Exception e){
                    e.printStackTrace();
                }
            case 23:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel, Integer> temInteger = getTemplateJsonDAO();
                    // The UPDATE below must follow these two ALTERs because it writes the new
                    // columns. It binds its placeholder to a value read through FirebaseAuth and
                    // changes only rows with isCloudSyncOn 1; all other rows keep NULL in both
                    // columns.
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'sharedType' TEXT;");
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'userId' TEXT;");
                    // Cloud-synced templates become public and owned by the current user
                    temInteger.executeRaw("UPDATE tb_templates_v2 SET sharedType='PUBLIC', userId=? WHERE isCloudSyncOn=1;", FirebaseAuth.getInstance().f().I());
                } catch (Exception e){
                    e.printStackTrace();
                }
            case 24:
                try{
                    // At version 24 only the students table changes; existing students get
                    // isSynced 0.
                    Dao<StudentDataModel, Integer> temInteger = getStudentDAO();
                    temInteger.executeRaw("ALTER TABLE 'tb_students_v2' ADD COLUMN 'isSynced' boolean NOT NULL default 0;");
                } catch (Exception e){
                    e.printStackTrace();
                }
            case 25:
                try{
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel, Integer> temInteger = getTemplateJsonDAO();
                    temInteger.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'syncImages' boolean NOT NULL default 0;");
                } catch (Exception e){
                    e.printStackTrace();
                }

                // This step is kept apart from the template step above, so a failure adding
                // syncImages still lets sheet_image gain its synced column.
                try{
                    TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
                    Dao<SheetImageModel, Integer> sheetImageInteger = getSheetImageDAO();
                    sheetImageInteger.executeRaw("ALTER TABLE 'sheet_image' ADD COLUMN 'synced' boolean NOT NULL default 0;");
                } catch (Exception e){
                    e.printStackTrace();
                }
            // Version 26 needs only the step after the switch, so it breaks out to reach it
            // instead of returning.
            case 26:
                break;
            // Any other oldVersion, including 27 or higher, returns without changes.
            default:
                return;
        }

        // Runs for oldVersion 22 through 26 and adds a nullable uploadId column to sheet_image.
        // Failures are caught and printed the same way as the steps inside the switch.
        try{
            TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
            Dao<SheetImageModel, Integer> sheetImageInteger = getSheetImageDAO();
            sheetImageInteger.executeRaw("ALTER TABLE 'sheet_image' ADD COLUMN 'uploadId' INTEGER;");

        } catch (Exception e){
            e.printStackTrace();
        }

    }


}
