/*
 * Stores and queries scanned-sheet results and their sheet images through the ORMLite DAOs of one
 * shared DatabaseHelper, using a single process-wide instance. Most queries pick an exam by the
 * triple examName, className and examDate taken from ExamId, and some narrow it further by rollNo
 * and pageIndex. Result rows carry an isSynced flag that the save methods set, and
 * getAllNotSyncedResults and getAllNonSyncResultCount filter on it. Status updates go through
 * saveOrUpdateResultJsonAsNotSynced for that reason. Database errors are caught and printed, and
 * where a value is returned they become false, zero, null or an empty list instead of an
 * exception.
 */
package com.alveto.omrevaluator.database.repositories;

import android.content.Context;

import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.FileDataModel;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.DateFormatter;

public class ResultRepository {

    /**
     * Shared helper obtained once in the constructor; every DAO call in this class goes through
     * getHelper().
     */
    private DatabaseHelper helper;
    /**
     * Lazily created singleton. The helper is built from the Context passed to the first
     * getInstance call, and contexts passed later are ignored.
     */
    private static ResultRepository instance;

    private ResultRepository(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the singleton, creating it through init on first use.
     */
    public static ResultRepository getInstance(Context context)
    {
        init(context);
        return instance;
    }

    private static void init(Context context) {
        if (instance == null) {
            instance = new ResultRepository(context);
        }
    }

    /**
     * Removes every result row whose className matches, across all exams and dates of that class;
     * sheet image rows are left for deleteAllSheetImageForClass. SelectArg binds the name as a
     * query parameter rather than pasting it into the SQL text.
     */
    public boolean deleteAllResultForClass(String className) {
        try {
            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All three of examName, className and examDate must match, so two exams with the same name
     * and class on different dates stay separate.
     */
    public boolean deleteAllResultForExam(ExamId examId) {
        try {
            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the database rows for the class; this method makes no file call for the images.
     */
    public boolean deleteAllSheetImageForClass(String className) {
        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes folderName to DateFormatter.deleteFile first and then deletes the exam's sheet image
     * rows. A null folderName skips the file step, and the rows are deleted whatever the file step
     * did.
     */
    public boolean deleteAllSheetImageForExam(ExamId examId, String folderName) {
        //Delete pictures from folder images
        if (folderName != null)
            DateFormatter.deleteFile(folderName);

        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The row is looked up first so its imagePath is still known when the file call runs; deleting
     * the row first would lose the path. The delete then removes every row matching exam, roll
     * number and page, which can be more than the single row getSheetImage returned.
     */
    public boolean deleteSheetImage(ExamId examId, int rollNumber, int pageIndex) {
        SheetImageModel sheetImageModel = getSheetImage(examId, rollNumber, pageIndex);

        if (sheetImageModel != null && sheetImageModel.getImagePath() != null) {
            DateFormatter.deleteFile(sheetImageModel.getImagePath());
        }

        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber)
                    .and().eq("pageIndex", pageIndex);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does the same as deleteSheetImage for every page of one student: each non-null image path is
     * passed to DateFormatter.deleteFile, then the rows are deleted. getSheetImages returns an
     * empty list on error, so the loop then does nothing.
     */
    public boolean deleteSheetImages(ExamId examId, int rollNumber) {
        List<SheetImageModel> sheetImages = getSheetImages(examId, rollNumber);

        for (SheetImageModel sheetImageModel : sheetImages) {
            if (sheetImageModel != null && sheetImageModel.getImagePath() != null) {
                DateFormatter.deleteFile(sheetImageModel.getImagePath());
            }
        }

        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same filter as deleteSheetImages but makes no file call, so the image files stay
     * where they are.
     */
    public boolean deleteSheetModelKeepingImages(ExamId examId, int rollNumber) {
        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the student's result rows for this exam; sheet image rows are handled by the
     * sheet image delete methods.
     */
    public boolean deleteStudentResult(ExamId examId, int rollNumber) {

        try {
            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Filters on a column named synced, while result rows use isSynced; the two names are not
     * interchangeable.
     */
    public List<SheetImageModel> getAllNonSyncImages(ExamId examId) {
        try {
            QueryBuilder<SheetImageModel, Integer> qb = getHelper().getSheetImageDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("synced", false);
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Uses SQL COUNT instead of loading rows. Zero is returned both when nothing matches and when
     * the query fails.
     */
    public long getAllNonSyncResultCount(ExamId examId) {
        try {
            QueryBuilder<ResultDataJsonModel, Integer> qb = getHelper().getResultJsonDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("isSynced", false);
            return qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unsynced results of the exam, ordered by rollNo ascending. A query with no rows or a failed
     * query both yield a new empty list.
     */
    public ArrayList<ResultDataJsonModel> getAllNotSyncedResults(ExamId examId) {
        try {
            QueryBuilder<ResultDataJsonModel, Integer> qb = getHelper().getResultJsonDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("isSynced", false);
            qb.orderBy("rollNo", true);
            List<ResultDataJsonModel> results = qb.query();

            if (results != null && results.size() > 0)
                return (ArrayList<ResultDataJsonModel>) results;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Counts every result row of the exam, synced or not.
     */
    public long getAllResultCount(ExamId examId) {
        try {
            QueryBuilder<ResultDataJsonModel, Integer> qb = getHelper().getResultJsonDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()));
            return qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Counts result rows of all exams in the table.
     */
    public long getAllResultCount() {
        try {
            return getHelper().getResultJsonDAO().queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * All results of the exam ordered by rollNo ascending; an empty list when none exist or the
     * query fails.
     */
    public ArrayList<ResultDataJsonModel> getAllResultJson(ExamId examId){
        try {
            QueryBuilder<ResultDataJsonModel, Integer> qb = getHelper().getResultJsonDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()));
            qb.orderBy("rollNo", true);
            List<ResultDataJsonModel> results = qb.query();

            if (results != null && results.size() > 0)
                return (ArrayList<ResultDataJsonModel>) results;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Runs SELECT DISTINCT rollNo, so each returned model has only rollNo filled in and its other
     * fields must not be read. The HashSet drops any remaining repeats; for example, rows with
     * rolls 3, 3 and 7 give {3, 7}.
     */
    public HashSet<Integer> getAllUniqueRollNumberForExam(ExamId examId) {
        try {
            List<ResultDataJsonModel> rawResults = getHelper().getResultJsonDAO().queryBuilder().distinct().selectColumns("rollNo")
                    .where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .query();


            List<ResultDataJsonModel> resultDataJsonModelList = rawResults;
            ArrayList<Integer> rollNumbers = new ArrayList<>();
            for (ResultDataJsonModel resultDataJsonModel : resultDataJsonModelList) {
                rollNumbers.add(resultDataJsonModel.getRollNo());
            }
            return new HashSet<>(rollNumbers);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new HashSet<>();
    }

    /**
     * Returns a row only when exactly one row has this fileName. Zero matches, two or more
     * matches, or an error all give null.
     */
    public FileDataModel getFile(String fileName) {
        try {
            QueryBuilder<FileDataModel, Integer> qb = getHelper().getFileDAO().queryBuilder();
            qb.where().eq("fileName", new SelectArg(fileName));
            List<FileDataModel> fileDataModels = qb.query();
            if(fileDataModels != null && fileDataModels.size()==1){
                return fileDataModels.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * When several rows share the exam and roll number, the first returned one wins; null when
     * none match or the query fails. The status getters and update methods below all rely on this
     * lookup.
     */
    public ResultDataJsonModel getResult(ExamId examId, int rollNumber) {
        try {
            QueryBuilder<ResultDataJsonModel, Integer> qb = getHelper().getResultJsonDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber);
            List<ResultDataJsonModel> results = qb.query();

            if (results != null && results.size() > 0)
                return results.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A student without a stored result counts as not published.
     */
    public boolean getResultEmailSendStatus(ExamId examId, int rollNumber) {
        ResultDataJsonModel res = getResult(examId, rollNumber);
        if (res != null)
            return res.isPublished();
        return false;
    }

    /**
     * Returns the first row for one page of one student, or null when none exists or the query
     * fails.
     */
    public SheetImageModel getSheetImage(ExamId examId, int rollNumber, int pageIndex) {
        List<SheetImageModel> sheetImageModels = new ArrayList<>();
        try {
            QueryBuilder<SheetImageModel, Integer> qb = getHelper().getSheetImageDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber)
                    .and().eq("pageIndex", pageIndex);
            sheetImageModels = qb.query();


            if (sheetImageModels != null && sheetImageModels.size() > 0)
                return sheetImageModels.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts only the exam's sheet rows whose sheetDimension is set, so rows saved without it are
     * left out of the number.
     */
    public long getSheetImageCountForExam(ExamId examId) {
        long count = 0;
        try {
            QueryBuilder<SheetImageModel, Integer> qb = getHelper().getSheetImageDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().isNotNull("sheetDimension");
            count = qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Copies the query result into a new ArrayList, so callers always get a list, empty when
     * nothing matches or the query fails.
     */
    public ArrayList<SheetImageModel> getSheetImages(ExamId examId, int rollNumber) {
        ArrayList<SheetImageModel> sheetImageModels = new ArrayList<>();
        try {
            QueryBuilder<SheetImageModel, Integer> qb = getHelper().getSheetImageDAO().queryBuilder();
            qb.where().eq("examName", new SelectArg(examId.getExamName()))
                    .and().eq("className", new SelectArg(examId.getClassName()))
                    .and().eq("examDate", new SelectArg(examId.getExamDate()))
                    .and().eq("rollNo", rollNumber);

            List<SheetImageModel> sheetImageModelList = qb.query();
            if (sheetImageModelList.size() > 0) {
                sheetImageModels.addAll(sheetImageModelList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sheetImageModels;
    }

    /**
     * A student without a stored result counts as SMS not sent.
     */
    public boolean getSmsSendStatus(ExamId examId, int rollNumber) {
        ResultDataJsonModel res = getResult(examId, rollNumber);
        if (res != null)
            return res.isSmsSent();
        return false;
    }

    /**
     * Each roll number is loaded and saved separately. A missing result is skipped and a failed
     * save is only printed, so the method returns true in every case and earlier saves stay
     * written. Only the published flag changes; the sync flag keeps its stored value, unlike in
     * updateResultSent.
     */
    public boolean markResultAsPublished(ExamId examId, ArrayList<Integer> rollNumbers) {
        for (Integer rollNo : rollNumbers) {
            ResultDataJsonModel result = getResult(examId, rollNo);
            if (result != null) {
                result.setPublished(true);
                try {
                    getHelper().getResultJsonDAO().createOrUpdate(result);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Rewrites the stored path of every sheet image row by replacing the first occurrence of
     * folderRealPath with folderPath. For example, /a/old/x.jpg with /a/old and /b/new becomes
     * /b/new/x.jpg. replaceFirst treats folderRealPath as a regular expression and folderPath as a
     * replacement pattern, so characters such as $ or \ act specially. Rows without a path are
     * skipped. Rows are updated one at a time, so an exception stops the loop and leaves earlier
     * updates in place.
     */
    public void migrateScopStorage(String folderRealPath, String folderPath) {
        Dao<SheetImageModel, Integer> sheetImageDao;
        try {
            sheetImageDao = getHelper().getSheetImageDAO();
            List<SheetImageModel> sheetImageModels = sheetImageDao.queryForAll();
            for (SheetImageModel sheetImageModel : sheetImageModels) {
                String imagePath = sheetImageModel.getImagePath();
                if (imagePath != null) {
                    imagePath = imagePath.replaceFirst(folderRealPath, folderPath);
                    sheetImageModel.setImagePath(imagePath);
                    sheetImageDao.update(sheetImageModel);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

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
     * Sets the flag on the caller's object before saving, so the object keeps isSynced false even
     * if the save fails. createOrUpdate inserts the row or updates the one with the same id.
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
     * Same as saveOrUpdateResultJsonAsNotSynced, but the row is marked synced, so the not-synced
     * queries no longer return it.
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
     * Saves the row exactly as given; its synced flag is not changed here.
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
     * The result is saved through saveOrUpdateResultJsonAsNotSynced, so changing the published
     * flag also marks the row unsynced. Returns false when no result exists or the save fails.
     */
    public boolean updateResultSent(ExamId examId, int rollNumber, boolean isPublished) {
        ResultDataJsonModel result = getResult(examId, rollNumber);
        if (result != null) {
            result.setPublished(isPublished);
            return saveOrUpdateResultJsonAsNotSynced(result);
        }
        return false;
    }

    /**
     * Follows the same pattern as updateResultSent for the SMS-sent flag, which also marks the row
     * unsynced.
     */
    public boolean updateSmsSendStatus(ExamId examId, int rollNumber, boolean isSmsSent) {
        ResultDataJsonModel result = getResult(examId, rollNumber);
        if (result != null) {
            result.setSmsSent(isSmsSent);
            return saveOrUpdateResultJsonAsNotSynced(result);
        }
        return false;
    }

    /**
     * VACUUM acts on the whole database, not on one table; the sheet image DAO only serves as the
     * channel for the raw statement.
     */
    public boolean vaccumDataBase() {
        try {
            getHelper().getSheetImageDAO().executeRaw("VACUUM;");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
