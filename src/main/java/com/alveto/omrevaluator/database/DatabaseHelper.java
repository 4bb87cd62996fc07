/*
 * Opens the app's single SQLite database through ORMLite and hands out a cached DAO for each
 * table. getInstance creates one helper for the process on its first call, and each DAO getter
 * builds its DAO on first use and reuses it afterwards. The platform calls onCreate when the
 * database has no schema yet, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onUpgrade runs its ALTER statements through the same DAO getters, so both
 * paths share those cached DAOs. Most failures are printed rather than thrown, so callers can
 * receive a null DAO or a schema that was only partly upgraded.
 */
package com.alveto.omrevaluator.database;

import android.content.Context;
import java.sql.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    // The name of the database file on the file system
    private static final String DATABASE_NAME = "templates_database.db";
    /**
     * This number is kept in the database file; when it is higher than the stored number,
     * onUpgrade receives the stored number as i and this one as i1. The switch reads only i, so
     * raising this value needs a matching case there.
     */
    private static final int DATABASE_VERSION = 29;
    private static String TAG = "TAG_OMR";
    /**
     * Each DAO field stays null until its getter first succeeds, so null means either not yet
     * requested or that the last attempt failed.
     */
    private Dao<SheetImageModel, Integer> sheetImageDAO = null;
    private Dao<StudentDataModel, Integer> studentDAO = null;
    private Dao<FileDataModel, Integer> fileDAO = null;
    private Dao<TemplateDataJsonModel, Integer> templateJsonDAO = null;
    private Dao<ResultDataJsonModel, Integer> resultJsonDAO = null;
    private Dao<ClassDataModel, String> classJsonDAO = null;
    private Dao<AttendanceDataModel, Integer> attendanceJsonDAO = null;
    private Dao<AttendanceSessionDataModel,Long> attendanceSessionJsonDAO =null;
    private Dao<LabelProfileJsonModel, Integer> labelProfileJsonDAO = null;
    private Dao<SmsTemplateDataModel, Integer> smsTemplateDAO = null;
    private Dao<TemplateHeaderJsonDataModel,Integer> headerProfileJsonDAO = null;
    private Dao<ArchivedLocalDataModel,String> archivedLocalDataModelDao = null;

    private String DEFALUT_CLASS = "Default";

    /**
     * The process-wide helper; the database is opened with the Context from whichever getInstance
     * call creates it.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call constructs; later calls keep the existing instance and ignore the
     * Context they pass.
     */
    private static void init(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
    }

    /**
     * The constructor is private, so this is the only way to obtain the helper.
     */
    public static DatabaseHelper getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * getDao errors are printed and swallowed, so this returns null and the next call tries again;
     * every getter below works the same way.
     */
    public Dao<ArchivedLocalDataModel,String> getArchiveLocalDAO(){
        if(archivedLocalDataModelDao ==null){
            try {
                 archivedLocalDataModelDao = getDao(ArchivedLocalDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  archivedLocalDataModelDao;
    }

    public Dao<AttendanceDataModel,Integer> getAttendanceJsonDAO(){
        if(attendanceJsonDAO==null){
            try {
                attendanceJsonDAO = getDao(AttendanceDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attendanceJsonDAO;
    }

    public Dao<AttendanceSessionDataModel,Long> getAttendanceSessionJsonDAO(){
        if(attendanceSessionJsonDAO==null){
            try {
                attendanceSessionJsonDAO = getDao(AttendanceSessionDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attendanceSessionJsonDAO;
    }


    /**
     * getClassDAO and getClassJsonDAO read and fill the same classJsonDAO field, so whichever runs
     * first fills the cache for both, and afterwards they return the same object.
     */
    public Dao<ClassDataModel, String> getClassDAO() {
        if (classJsonDAO == null) {
            try {
                classJsonDAO = getDao(ClassDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classJsonDAO;
    }

    public Dao<ClassDataModel, String> getClassJsonDAO() {
        if (classJsonDAO == null) {
            try {
                classJsonDAO = getDao(ClassDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classJsonDAO;
    }

    public Dao<FileDataModel, Integer> getFileDAO() {
        if (fileDAO == null) {
            try {
                fileDAO = getDao(FileDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileDAO;
    }

    public Dao<TemplateHeaderJsonDataModel,Integer> getHeaderProfileJsonDAO(){
        if(headerProfileJsonDAO==null){
            try {
                headerProfileJsonDAO=getDao(TemplateHeaderJsonDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return headerProfileJsonDAO;
    }

    public Dao<LabelProfileJsonModel, Integer> getLabelProfileJsonDAO() {
        if (labelProfileJsonDAO == null) {
            try {
                labelProfileJsonDAO = getDao(LabelProfileJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return labelProfileJsonDAO;
    }

    public Dao<ResultDataJsonModel, Integer> getResultJsonDAO() {
        if (resultJsonDAO == null) {
            try {
                resultJsonDAO = getDao(ResultDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultJsonDAO;

    }

    public Dao<SheetImageModel, Integer> getSheetImageDAO() {
        if (sheetImageDAO == null) {
            try {
                sheetImageDAO = getDao(SheetImageModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sheetImageDAO;
    }

    public Dao<SmsTemplateDataModel, Integer> getSmsTemplateDAO() {
        if (smsTemplateDAO == null) {
            try {
                smsTemplateDAO = getDao(SmsTemplateDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return smsTemplateDAO;
    }

    public Dao<StudentDataModel, Integer> getStudentDAO() {
        if (studentDAO == null) {
            try {
                studentDAO = getDao(StudentDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return studentDAO;
    }

    public Dao<TemplateDataJsonModel, Integer> getTemplateJsonDAO() {
        if (templateJsonDAO == null) {
            try {
                templateJsonDAO = getDao(TemplateDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return templateJsonDAO;
    }

    /**
     * Runs only on a fresh install and creates every table. Only the SQLException that TableUtils throws is
     * rethrown, which aborts the open. Any other exception is printed, and the tables after the
     * failing one are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The IfNotExists form skips any table that is already present instead of failing on
            // it.
            TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, StudentDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, FileDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ClassDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, LabelProfileJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SmsTemplateDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TemplateHeaderJsonDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, AttendanceDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, AttendanceSessionDataModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ArchivedLocalDataModel.class);
            Log.d(TAG, "table class created");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * i is the stored old version and i1 the new one, and only i chooses the starting case.
     * Versions 1 to 21 rebuild the schema and break. Versions 22 to 28 enter at their own case
     * and, with no break, fall through every later case until the return in case 28. For example,
     * a database at version 24 runs cases 24, 25, 26, 27 and 28 in order. An old version that
     * matches no case leaves the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

        switch (i) {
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
                // Drops and recreates the tables, so every row in the dropped tables is lost. The
                // true argument makes each drop ignore errors such as a missing table. An
                // exception from any other call skips the rest of this block. The two attendance
                // tables are not dropped; they are only created if absent.
                try {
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
                    TableUtils.createTableIfNotExists(connectionSource, AttendanceDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, AttendanceSessionDataModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The break stops the column-adding steps below from running on the freshly
                // rebuilt tables.
                break;
            case 22:
                try {
                    // Creating the table when it is missing gives the ALTERs a target. ALTER TABLE
                    // ADD COLUMN throws if the column already exists, and an exception skips every
                    // later statement in this try block.
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel,Integer> tempDao = getTemplateJsonDAO();
                    // SQLite accepts NOT NULL on an added column only because a default is given,
                    // and that default sets every existing row to 0, meaning false.
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isCloudSyncOn' " +
                            "boolean NOT NULL default 0;");
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isSynced' " +
                            "boolean NOT NULL default 0;");
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'isPublished' " +
                            "boolean NOT NULL default 0;");
                    // These three INTEGER columns have no default, so rows that already exist get
                    // NULL in them.
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'cloudId' " +
                            "INTEGER;");
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'lastUpdatedOn' " +
                            "INTEGER;");
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'lastSyncedOn' " +
                            "INTEGER;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // This is a separate try block, so a failure on the template table does not
                    // stop these changes. If result_json is created here from ResultDataJsonModel,
                    // it already has isSynced and isPublished; the first ALTER then throws, is
                    // printed, and the second ALTER is skipped.
                    TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
                    Dao<ResultDataJsonModel,Integer> resultDao = getResultJsonDAO();
                    resultDao.executeRaw("ALTER TABLE 'result_json' ADD COLUMN 'isSynced' " +
                            "boolean NOT NULL default 0;");
                    resultDao.executeRaw("ALTER TABLE 'result_json' ADD COLUMN 'isPublished' " +
                            "boolean NOT NULL default 0;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Reached directly from version 23, or by falling through from case 22.
            case 23:
                try {
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel,Integer> tempDao = getTemplateJsonDAO();
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'sharedType' TEXT;");
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'userId' TEXT;");
                    // Only rows with isCloudSyncOn=1, a column added in case 22, are marked PUBLIC
                    // and given the current user's uid. If no user is signed in, getCurrentUser()
                    // returns null and the call throws; the catch then leaves the two new columns
                    // NULL on every row.
                    tempDao.executeRaw("UPDATE tb_templates_v2 SET sharedType='PUBLIC', userId='" +
                            FirebaseAuth.getInstance().getCurrentUser().getUid() + "' WHERE isCloudSyncOn=1;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case 24:
                try{
                    Dao<StudentDataModel,Integer> studentDao = getStudentDAO();
                    // No table is created first here, so if tb_students_v2 does not exist this
                    // ALTER throws and is printed.
                    studentDao.executeRaw("ALTER TABLE 'tb_students_v2' ADD COLUMN 'isSynced' "+
                            "boolean NOT NULL default 0;");
                }catch (Exception e){
                    e.printStackTrace();
                }
            case 25:
                try{
                    // Two independent try blocks, one for the template table and one for
                    // sheet_image, so a failure in one does not skip the other.
                    TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
                    Dao<TemplateDataJsonModel,Integer> tempDao = getTemplateJsonDAO();
                    tempDao.executeRaw("ALTER TABLE 'tb_templates_v2' ADD COLUMN 'syncImages'" +
                            " boolean NOT NULL default 0;");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
                    Dao<SheetImageModel,Integer> sheetDao =  getSheetImageDAO();
                    sheetDao.executeRaw("ALTER TABLE 'sheet_image' ADD COLUMN 'synced'"+
                            " boolean NOT NULL default 0;");
                }catch (Exception e){
                    e.printStackTrace();
                }

            case 26:
                try{
                    TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
                    Dao<SheetImageModel,Integer> sheetDao =  getSheetImageDAO();
                    // uploadId has no default, so existing sheet rows get NULL.
                    sheetDao.executeRaw("ALTER TABLE 'sheet_image' ADD COLUMN 'uploadId'"+
                            " INTEGER;");
                }catch (Exception e){
                    e.printStackTrace();
                }
            case 27:
                try{
                    // This step only makes sure the class table exists and changes no columns.
                    TableUtils.createTableIfNotExists(connectionSource, ClassDataModel.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            case 28:
                try {
                    // The attendance tables are created here for chains starting at 22 or later;
                    // versions 1 to 21 create them in the rebuild above.
                    TableUtils.createTableIfNotExists(connectionSource, AttendanceDataModel.class);
                    TableUtils.createTableIfNotExists(connectionSource, AttendanceSessionDataModel.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Ends the method for every chain that starts at 22 to 28, so a step for a later
                // version has to come before this return or it will not run on upgrade.
                return;
        }
    }


}
