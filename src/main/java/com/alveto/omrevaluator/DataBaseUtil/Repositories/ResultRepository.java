/*
 * Stores and queries students, scanned sheet images, file records and per-exam result rows in the
 * app database through ORMLite DAOs taken from one shared DatabaseHelper, with a single lazily
 * created instance serving all callers. Exam-scoped operations identify an exam by the exam name,
 * class name and exam date read from an ExamId, often narrowed further by roll number and page
 * index. The synced and not-synced save methods set a sync flag before writing, and the non-sync
 * queries read that flag back to find rows still waiting for upload. Image deletions remove files
 * on disk before the matching rows. Most methods catch SQLException, print it, and answer false,
 * null, zero or an empty list instead of throwing.
 */
package com.alveto.omrevaluator.DataBaseUtil.Repositories;

import android.content.Context;

import com.alveto.omrevaluator.DataBaseUtil.DatabaseHelper;
import com.alveto.omrevaluator.DataBaseUtil.FileDataModel;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.SheetImageModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageFileDeleter;

public class ResultRepository {
    /**
     * Created on the first getInstance call and reused for the rest of the process; the Context
     * passed to any later call is ignored.
     */
    private static ResultRepository instance;
    /**
     * Set once in the constructor; every DAO used in this class is fetched through it, so all
     * tables go through the same helper.
     */
    private DatabaseHelper helper;

    private ResultRepository(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public static ResultRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Only the first call builds the repository; afterwards this is a no-op.
     */
    private static void init(Context context) {
        if (instance == null)
            instance = new ResultRepository(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    // Student methods
    // ****************************************************************
    public boolean saveOrUpdateStudent(StudentDataModel studentDataModel) {
        // createOrUpdate inserts the student when no row has its id and updates that row
        // otherwise. The sync flag is written exactly as the caller left it, unlike
        // saveOrUpdateStudentAsSynced. Returns false only when the DAO throws.
        try {
            Dao<StudentDataModel, Integer> studentDao = getHelper().getStudentDAO();
            studentDao.createOrUpdate(studentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets the sync flag before saving so the row drops out of getAllNonSyncStudents; the passed
     * object keeps the flag even if the write then fails.
     */
    public boolean saveOrUpdateStudentAsSynced(StudentDataModel studentDataModel) {
        try {
            Dao<StudentDataModel, Integer> studentDao = getHelper().getStudentDAO();
            studentDataModel.setSynced(true);
            studentDao.createOrUpdate(studentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists every student sorted by roll number, then class name. No rows and a database error
     * both return a new empty list, so callers never receive null.
     */
    public ArrayList<StudentDataModel> getAllStudents() {
        List<StudentDataModel> studentDataModelList;
        try {
            studentDataModelList = getHelper().getStudentDAO().queryBuilder()
                    .orderBy("rollNO", true)
                    .orderBy("className", true)
                    .query();
            if (studentDataModelList != null && studentDataModelList.size() > 0)
                return (ArrayList<StudentDataModel>) studentDataModelList;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Looks up one student by roll number within a class. It returns a model only when exactly one
     * row matches; no match, several matches or a database error all give null.
     */
    public StudentDataModel getStudent(int rollNo, String className) {

        try {
            QueryBuilder<StudentDataModel, Integer> resultModelQueryBuilder = getHelper().getStudentDAO().queryBuilder();
            // The class name is wrapped in a SelectArg so it is bound as a query parameter instead
            // of being written into the SQL text; the int roll number is passed directly.
            resultModelQueryBuilder.where().
                    eq("rollNo", rollNo)
                    .and()
                    .eq("className", new SelectArg(className));
            List<StudentDataModel> studentDataModelList = resultModelQueryBuilder.query();
            if (studentDataModelList != null && studentDataModelList.size() == 1)
                return studentDataModelList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Students of one class in ascending roll order; an unknown class or a failed query gives an
     * empty list.
     */
    public ArrayList<StudentDataModel> getStudents(String className) {
        List<StudentDataModel> studentDataModelList;
        try {
            QueryBuilder<StudentDataModel, Integer> studentQueryBuilder = getHelper().getStudentDAO().queryBuilder();
            studentQueryBuilder.where()
                    .eq("className", new SelectArg(className));
            studentQueryBuilder.orderBy("rollNO", true);
            studentDataModelList = studentQueryBuilder.query();
            if (studentDataModelList != null && studentDataModelList.size() > 0)
                return (ArrayList<StudentDataModel>) studentDataModelList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Students whose isSynced column is false, so rows saved with saveOrUpdateStudentAsSynced are
     * left out. Returns an empty list when there are none or the query fails.
     */
    public ArrayList<StudentDataModel> getAllNonSyncStudents() {
        List<StudentDataModel> studentDataModelList;

        try {
            QueryBuilder<StudentDataModel, Integer> statementBuilder = getHelper().getStudentDAO().queryBuilder();
            statementBuilder.where().eq("isSynced", false);
            studentDataModelList = statementBuilder.query();
            if (studentDataModelList != null && studentDataModelList.size() > 0)
                return (ArrayList<StudentDataModel>) studentDataModelList;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Deletes the student matching both roll number and class. The deleted-row count is not
     * checked, so the method returns true even when nothing matched; false means only that the
     * database threw.
     */
    public boolean deleteStudent(int rollNo, String className) {
        try {
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.where()
                    .eq("rollNo", rollNo)
                    .and()
                    .eq("className", new SelectArg(className));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every student of the class. Result rows and sheet images for the class are not
     * touched here; deleteAllResultForClass and deleteAllSheetImageForClass handle those
     * separately.
     */
    public boolean deleteAllStudentForClass(String className) {
        try {
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.where()
                    .eq("className", new SelectArg(className));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteAllStudent() {
        try {
            // With no where clause the delete covers every row in the student table.
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ArrayList<String> getAllClassNames() {
        List<StudentDataModel> studentDataModelList;
        ArrayList<String> stringArrayList = new ArrayList<>();

        try {
            QueryBuilder<StudentDataModel, Integer> studentQueryBuilder = getHelper().getStudentDAO().queryBuilder();

            // Only the className column is selected with DISTINCT, so each returned model carries
            // just the class name and only that getter is read below. No rows or an error leaves
            // the list empty, never null.
            studentDataModelList = studentQueryBuilder.distinct().selectColumns("className").query();
            if (studentDataModelList != null) {
                for (StudentDataModel studentDataModel : studentDataModelList)
                    stringArrayList.add(studentDataModel.getClassName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stringArrayList;
    }

    public long getNumberOfStudentForAClass(String className) {

        try {
            // Counts with a SQL COUNT instead of loading rows. A result of 0 means either no
            // students in the class or a failed query, and callers cannot tell these apart.
            QueryBuilder<StudentDataModel, Integer> studentQueryBuilder = getHelper().getStudentDAO().queryBuilder();

            return studentQueryBuilder
                    .where()
                    .eq("className", new SelectArg(className)).countOf();


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    // Exam result methods
    // ****************************************************************

    public boolean vaccumDataBase() {
        // SQLite VACUUM rebuilds the database file and gives back space freed by deletes. The
        // statement names no table; the sheet image DAO only supplies executeRaw.
        String sql = "VACUUM;";
        try {
            getHelper().getSheetImageDAO().executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Insert-or-update keyed on the model's id field; returns false only on a database error.
     */
    public boolean saveOrUpdateFile(FileDataModel fileDataModel) {
        try {
            getHelper().getFileDAO().createOrUpdate(fileDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Finds the file record whose fileName column equals id. It is returned only when exactly one
     * row matches; zero or several matches, or an error, give null.
     */
    public FileDataModel getFile(String id) {
        try {
            QueryBuilder<FileDataModel, Integer> fileModelQueryBuilder = getHelper().getFileDAO().queryBuilder();
            fileModelQueryBuilder.where().
                    eq("fileName", id);
            List<FileDataModel> fileDataModelList = fileModelQueryBuilder.query();
            if (fileDataModelList != null && fileDataModelList.size() == 1) {
                return fileDataModelList.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Saves the row with its sync flag exactly as the caller set it, which decides whether
     * getAllNonSyncImages later returns it.
     */
    public boolean saveOrUpdateSheetImage(SheetImageModel sheetImageModel) {
        try {
            getHelper().getSheetImageDAO().createOrUpdate(sheetImageModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the result rows for one roll number in one exam, where the exam is the name, class
     * and date taken from ExamId. Sheet image rows and files for that roll stay. Returns true even
     * if nothing matched.
     */
    public boolean deleteStudentResult(ExamId examId, int rollNo) {
        try {

            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().
                    eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo);


            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every result row of one exam, across all roll numbers.
     */
    public boolean deleteAllResultForExam(ExamId examId) {
        try {

            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes results of every exam recorded for the class, whatever its exam name or date.
     */
    public boolean deleteAllResultForClass(String className) {
        try {

            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the sheet image rows for one roll in one exam but leaves their image files on disk,
     * unlike deleteSheetImages.
     */
    public boolean deleteSheetModelKeepingImages(ExamId examId, int rollNo) {

        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().
                    eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo);

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteSheetImages(ExamId examId, int rollNo) {

        // File paths are read from these rows, so the files are deleted before the rows; deleting
        // the rows first would leave nothing to read the paths from. A failed lookup returns an
        // empty list, so no files go but the row delete is still tried, and files already removed
        // stay removed even if the row delete then fails.
        ArrayList<SheetImageModel> sheetImageModels = getSheetImages(examId, rollNo);
        for (SheetImageModel sheetImageModel : sheetImageModels) {
            // Null entries and rows without a path are skipped.
            if (sheetImageModel != null && sheetImageModel.getImagePath() != null) {
                ImageFileDeleter.deleteFile(sheetImageModel.getImagePath());
            }
        }
        try {

            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().
                    eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo);

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteSheetImage(ExamId examId, int rollNo, int pageIndex) {

        // Single-page variant: fetches the row for this page to learn its file path, deletes that
        // file, then deletes the matching rows. A missing row or null path just skips the file
        // step.
        SheetImageModel sheetImageModel = getSheetImage(examId, rollNo, pageIndex);
        if (sheetImageModel != null && sheetImageModel.getImagePath() != null) {
            ImageFileDeleter.deleteFile(sheetImageModel.getImagePath());
        }
        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().
                    eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo)
                    .and()
                    .eq("pageIndex", pageIndex);

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Drops sheet image rows of every exam for the class; no image files are deleted here.
     */
    public boolean deleteAllSheetImageForClass(String className) {
        try {

            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteAllSheetImageForExam(ExamId examId, String imagePath) {

        // Deletes only the one path given, skipped when null, not the per-row paths, and then
        // every sheet image row of the exam. The file is gone before the rows are touched and
        // stays gone if the row delete fails.
        if (imagePath != null)
            ImageFileDeleter.deleteFile(imagePath);
        try {

            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first row when several match this exam, roll and page, and null when none match
     * or the query fails.
     */
    public SheetImageModel getSheetImage(ExamId examId, int rollNo, int pageIndex) {
        ArrayList<SheetImageModel> sheetImageArrayList = new ArrayList<>();
        try {
            QueryBuilder<SheetImageModel, Integer> resultModelQueryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            resultModelQueryBuilder.where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo)
                    .and()
                    .eq("pageIndex", pageIndex);
            List<SheetImageModel> list = resultModelQueryBuilder.query();
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All pages stored for one roll in one exam, in the order the query yields them. The result is
     * always a non-null list, empty on no match or error.
     */
    public ArrayList<SheetImageModel> getSheetImages(ExamId examId, int rollNo) {
        ArrayList<SheetImageModel> sheetImageArrayList = new ArrayList<>();
        try {
            QueryBuilder<SheetImageModel, Integer> resultModelQueryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            resultModelQueryBuilder.where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo);
            List<SheetImageModel> list = resultModelQueryBuilder.query();
            if (list.size() > 0) {
                sheetImageArrayList.addAll(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sheetImageArrayList;
    }

    /**
     * Sheet image rows of the exam whose synced column is false. The query's own list is returned,
     * or a new empty list on error.
     */
    public List<SheetImageModel> getAllNonSyncImages(ExamId examId) {
        try {
            QueryBuilder<SheetImageModel, Integer> resultModelQueryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            resultModelQueryBuilder.where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("synced", false);
            return resultModelQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reports the result's published flag; false both when it is unpublished and when no result
     * row exists.
     */
    public boolean getResultEmailSendStatus(ExamId examId, int rollNo) {
        ResultDataJsonModel resultDataJsonModel = getResult(examId, rollNo);

        if (resultDataJsonModel != null)

            return resultDataJsonModel.isPublished();

        return false;
    }

    /**
     * Reports the SMS-sent flag; a missing result row also gives false.
     */
    public boolean getSmsSendStatus(ExamId examId, int rollNo) {
        ResultDataJsonModel resultDataJsonModel = getResult(examId, rollNo);

        if (resultDataJsonModel != null)

            return resultDataJsonModel.isSmsSent();

        return false;
    }

    /**
     * Sets the published flag on an existing result and saves it as not synced, so the change
     * shows up in the non-synced result queries. Returns false when there is no such result or the
     * save fails.
     */
    public boolean updateResultSent(ExamId examId, int rollNo, boolean isSent) {
        ResultDataJsonModel resultDataJsonModel = getResult(examId, rollNo);
        if (resultDataJsonModel != null) {

            resultDataJsonModel.setPublished(isSent);
            return saveOrUpdateResultJsonAsNotSynced(resultDataJsonModel);
        }
        return false;
    }

    public long getSheetImageCountForExam(ExamId examId) {

        try {
            QueryBuilder<SheetImageModel, Integer> sheetImageModelQueryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            // Counts the exam's sheet image rows whose sheetDimension is not null; rows without it
            // are left out. Also 0 on error.
            return sheetImageModelQueryBuilder
                    .where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .isNotNull("sheetDimension").countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Number of result rows stored for the exam; 0 for none or on error.
     */
    public long getAllResultCount(ExamId examId) {

        try {
            QueryBuilder<ResultDataJsonModel, Integer> resultModelQueryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            resultModelQueryBuilder
                    .where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));
            return resultModelQueryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Results of one exam in ascending roll order; an empty list when there are none or the query
     * fails.
     */
    public ArrayList<ResultDataJsonModel> getAllResultJson(ExamId examId) {
        List<ResultDataJsonModel> resultDataJsonModelList;
        try {
            QueryBuilder<ResultDataJsonModel, Integer> resultModelQueryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            resultModelQueryBuilder
                    .where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));
            resultModelQueryBuilder.orderBy("rollNo", true);
            resultDataJsonModelList = resultModelQueryBuilder.query();
            if (resultDataJsonModelList != null && resultDataJsonModelList.size() > 0)
                return (ArrayList<ResultDataJsonModel>) resultDataJsonModelList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Counts the exam's results with isSynced false, the same rows getAllNotSyncedResults loads.
     */
    public long getAllNonSyncResultCount(ExamId examId) {

        try {
            QueryBuilder<ResultDataJsonModel, Integer> resultModelQueryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            resultModelQueryBuilder
                    .where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("isSynced", false);
            return resultModelQueryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same filter as getAllNonSyncResultCount, loaded and sorted by roll number; an empty list
     * when there are none or on error.
     */
    public ArrayList<ResultDataJsonModel> getAllNotSyncedResults(ExamId examId) {

        List<ResultDataJsonModel> resultDataJsonModelList;
        try {
            QueryBuilder<ResultDataJsonModel, Integer> resultModelQueryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            resultModelQueryBuilder
                    .where()
                    .eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("isSynced", false);
            resultModelQueryBuilder.orderBy("rollNo", true);
            resultDataJsonModelList = resultModelQueryBuilder.query();
            if (resultDataJsonModelList != null && resultDataJsonModelList.size() > 0)
                return (ArrayList<ResultDataJsonModel>) resultDataJsonModelList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Clears the sync flag on the passed object before writing, so any edit saved this way is
     * picked up by the non-synced queries. The object keeps the cleared flag even if the write
     * fails.
     */
    public boolean saveOrUpdateResultJsonAsNotSynced(ResultDataJsonModel resultDataJsonModel) {

        try {
            resultDataJsonModel.setSynced(false);
            getHelper().getResultJsonDAO().createOrUpdate(resultDataJsonModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Sets the sync flag before writing, taking the row out of getAllNonSyncResultCount and
     * getAllNotSyncedResults.
     */
    public boolean saveOrUpdateResultJsonAsSynced(ResultDataJsonModel resultDataJsonModel) {
        try {
            resultDataJsonModel.setSynced(true);
            getHelper().getResultJsonDAO().createOrUpdate(resultDataJsonModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first result matching this exam and roll, or null when none matches or the query
     * fails. The status getters and update methods below all start from this lookup.
     */
    public ResultDataJsonModel getResult(ExamId examId, int rollNo) {

        try {
            QueryBuilder<ResultDataJsonModel, Integer> resultModelQueryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            resultModelQueryBuilder.where().
                    eq("examName", new SelectArg(examId.getExamName()))
                    .and()
                    .eq("className", new SelectArg(examId.getClassName()))
                    .and()
                    .eq("examDate", new SelectArg(examId.getExamDate()))
                    .and()
                    .eq("rollNo", rollNo);
            List<ResultDataJsonModel> resultDataJsonModelList = resultModelQueryBuilder.query();
            if (resultDataJsonModelList != null && resultDataJsonModelList.size() > 0)
                return resultDataJsonModelList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like updateResultSent but for the SMS flag: the row is saved as not synced. Returns false
     * when the result is missing or the save fails.
     */
    public boolean updateSmsSendStatus(ExamId examId, int rollNo, boolean isSmsSent) {
        ResultDataJsonModel resultDataJsonModel = getResult(examId, rollNo);
        if (resultDataJsonModel != null) {
            resultDataJsonModel.setSmsSent(isSmsSent);
            return saveOrUpdateResultJsonAsNotSynced(resultDataJsonModel);
        }
        return false;
    }

    /**
     * Marks each listed roll's result as published. It writes through the DAO directly, not
     * through saveOrUpdateResultJsonAsNotSynced, so the sync flag keeps its current value. Rolls
     * with no result are skipped, save errors are only printed, and true is returned whenever the
     * loop finishes.
     */
    public boolean markResultAsPublished(ExamId examId, ArrayList<Integer> rollList) {
        for (int rollNo : rollList) {
            ResultDataJsonModel resultDataJsonModel = getResult(examId, rollNo);
            if (resultDataJsonModel != null) {
                resultDataJsonModel.setPublished(true);
                try {
                    getHelper().getResultJsonDAO().createOrUpdate(resultDataJsonModel);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Rewrites every stored sheet image path from one storage root to another. replaceFirst treats
     * legacyPath as a regular expression and androidPath as a replacement string, and changes only
     * the first match. For example, with legacyPath "/old" and androidPath "/new", "/old/a/1.jpg"
     * becomes "/new/a/1.jpg". Rows with a null path are skipped; every other row is updated even
     * when nothing matched. An exception stops the loop and leaves rows already updated as they
     * are.
     */
    public void migrateScopStorage(String legacyPath, String androidPath) {
        try {
            Dao<SheetImageModel, Integer> sheetImageModelDao = getHelper().getSheetImageDAO();
            List<SheetImageModel> list = sheetImageModelDao.queryForAll();
            for (SheetImageModel model : list) {
                String path = model.getImagePath();
                if (path != null) {
                    model.setImagePath(path.replaceFirst(legacyPath, androidPath));
                    sheetImageModelDao.update(model);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
