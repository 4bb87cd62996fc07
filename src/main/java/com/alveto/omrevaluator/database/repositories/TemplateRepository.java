/*
 * Reads and writes stored exam templates, header profiles, label profiles and archive records
 * through ORMLite DAOs taken from one shared DatabaseHelper. A single lazily created instance
 * comes from getInstance, and every method reaches its DAO through getHelper(). Lookups filter on
 * column names such as className, name and examDate, and string filter values are wrapped in
 * SelectArg so ORMLite binds them as statement arguments. Methods that touch the database catch
 * the exception, print the stack trace and fall back to false, 0, null or an empty list, so
 * callers learn of a failure only from that value.
 */
package com.alveto.omrevaluator.database.repositories;

import android.content.Context;

import com.alveto.omrevaluator.database.ArchivedLocalDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRepository {
    /**
     * Obtained once, in the constructor, from DatabaseHelper.getInstance; every DAO call below
     * goes through it via getHelper().
     */
    private DatabaseHelper helper;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static TemplateRepository instance = null;

    /*
     * Singleton method
     * */
    private TemplateRepository(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Only the context from the first call builds the repository; later calls ignore their context
     * argument.
     */
    public static TemplateRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    private static void init(Context context) {
        if (instance == null) {
            instance = new TemplateRepository(context);
        }
    }

    /**
     * Removes every template row whose className matches. It returns true even when no row matched
     * and false only on SQLException.
     */
    public boolean deleteAllTemplateForClass(String className) {
        try {
            DeleteBuilder<TemplateDataJsonModel, Integer> deleteBuilder = getHelper().getTemplateJsonDAO().deleteBuilder();

            deleteBuilder.where().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes by primary key, so syncId must be the stored id. It returns true unless
     * SQLException, including when no row had that id.
     */
    public boolean deleteArchiveLocalModel(String syncId) {
        try {
            getHelper().getArchiveLocalDAO().deleteById(syncId);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Matches on the headerName column, the same key getHeaderProfileJsonModel reads, so all rows
     * with that name go.
     */
    public boolean deleteHeaderProfileJson(String profileName) {
        try {
            DeleteBuilder<TemplateHeaderJsonDataModel, Integer> deleteBuilder = getHelper().getHeaderProfileJsonDAO().deleteBuilder();

            deleteBuilder.where().eq("headerName", new SelectArg(profileName));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean deleteLabelProfileJson(String profileName) {
        try {
            DeleteBuilder<LabelProfileJsonModel, Integer> deleteBuilder = getHelper().getLabelProfileJsonDAO().deleteBuilder();

            deleteBuilder.where().eq("profileName", new SelectArg(profileName));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same three-part key as getTemplateJson: exam name, class name and exam date must
     * all match, so a row found there is the one removed here.
     */
    public boolean deleteTemplateJson(ExamId examId) {
        try {

            DeleteBuilder<TemplateDataJsonModel, Integer> deleteBuilder = getHelper().getTemplateJsonDAO().deleteBuilder();

            deleteBuilder.where().eq("name", new SelectArg(examId.getExamName())).and()
                    .eq("className", new SelectArg(examId.getClassName())).and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));

            deleteBuilder.delete();

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * If the query fails, the empty list created above is returned, so an empty table and an error
     * look the same.
     */
    public ArrayList<TemplateHeaderJsonDataModel> getAllHeaderProfileJson() {
        ArrayList<TemplateHeaderJsonDataModel> templateAllDataJsons = new ArrayList<>();
        try {
            templateAllDataJsons = (ArrayList<TemplateHeaderJsonDataModel>) getHelper().getHeaderProfileJsonDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return templateAllDataJsons;

    }

    /**
     * Requires both isCloudSyncOn and syncImages to be true, so the result is always a subset of
     * getAllSyncedExams.
     */
    public ArrayList<TemplateDataJsonModel> getAllImageSyncedActivatedExams() {
        ArrayList<TemplateDataJsonModel> templateAllDataJsons = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isCloudSyncOn", true).and().eq("syncImages", true);
            templateAllDataJsons = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return templateAllDataJsons;

    }

    public ArrayList<LabelProfileJsonModel> getAllLabelProfileJson() {
        ArrayList<LabelProfileJsonModel> labelProfileJsonModels = new ArrayList<>();
        try {
            labelProfileJsonModels = (ArrayList<LabelProfileJsonModel>) getHelper().getLabelProfileJsonDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return labelProfileJsonModels;
    }

    /**
     * Filters on isCloudSyncOn alone and ignores syncImages.
     */
    public ArrayList<TemplateDataJsonModel> getAllSyncedExams() {
        ArrayList<TemplateDataJsonModel> templateAllDataJsons = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isCloudSyncOn", true);
            templateAllDataJsons = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return templateAllDataJsons;
    }

    /**
     * Returns null both when no row has that id and when the query fails.
     */
    public ArchivedLocalDataModel getArchiveLocalDataModel(String syncId) {
        try {
            return getHelper().getArchiveLocalDAO().queryForId(syncId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the template list methods, this returns null on failure rather than an empty list, so
     * callers must check for null.
     */
    public ArrayList<ArchivedLocalDataModel> getArchiveLocalDataModels() {
        try {
            return (ArrayList<ArchivedLocalDataModel>) getHelper().getArchiveLocalDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<TemplateDataJsonModel> getArchivingTemplatesJson() {
        ArrayList<TemplateDataJsonModel> templateAllDataJsons = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isArchiving", true);
            templateAllDataJsons = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return templateAllDataJsons;
    }

    /**
     * With no ORDER BY, the database chooses which of several rows with the same headerName comes
     * first. It returns null when nothing matches or on error.
     */
    public TemplateHeaderJsonDataModel getHeaderProfileJsonModel(String profileName) {

        try {
            QueryBuilder<TemplateHeaderJsonDataModel, Integer> queryBuilder = getHelper().getHeaderProfileJsonDAO().queryBuilder();

            queryBuilder.where().eq("headerName", new SelectArg(profileName));
            List<TemplateHeaderJsonDataModel> resultList = queryBuilder.query();
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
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
     * Same first-match rule as getHeaderProfileJsonModel, keyed on profileName.
     */
    public LabelProfileJsonModel getLabelProfileJsonModel(String profileName) {
        try {
            QueryBuilder<LabelProfileJsonModel, Integer> queryBuilder = getHelper().getLabelProfileJsonDAO().queryBuilder();

            queryBuilder.where().eq("profileName", new SelectArg(profileName));
            List<LabelProfileJsonModel> resultList = queryBuilder.query();
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs a COUNT query rather than loading rows. A failure returns 0, the same as a class with
     * no exams.
     */
    public long getNumberOfExamForAClass(String className) {
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();

            queryBuilder.where().eq("className", new SelectArg(className));
            return queryBuilder.countOf();


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * All three ExamId parts must match exactly. The first row wins if several match, and null
     * means no match or an error.
     */
    public TemplateDataJsonModel getTemplateJson(ExamId examId) {

        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();

            queryBuilder.where().eq("name", new SelectArg(examId.getExamName())).and()
                    .eq("className", new SelectArg(examId.getClassName())).and()
                    .eq("examDate", new SelectArg(examId.getExamDate()));
            List<TemplateDataJsonModel> resultList = queryBuilder.query();
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cloudId value is passed straight to eq, not wrapped in SelectArg, and the first matching
     * row is returned.
     */
    public TemplateDataJsonModel getTemplateJsonForCloudId(Long cloudId) {

        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();

            queryBuilder.where().eq("cloudId", cloudId);
            List<TemplateDataJsonModel> resultList = queryBuilder.query();
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches any Exception, not just SQLException, so every failure here yields the empty list.
     */
    public ArrayList<TemplateDataJsonModel> getTemplatesJson() {
        ArrayList<TemplateDataJsonModel> templateAllDataJsons = new ArrayList<>();
        try {
            templateAllDataJsons = (ArrayList<TemplateDataJsonModel>) getHelper().getTemplateJsonDAO().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateAllDataJsons;
    }

    /**
     * Re-reads the row through getTemplateJson and does nothing if none exists. Unlike
     * saveOrUpdateTemplateJson, it leaves the stored synced flag as it was.
     */
    public void markExamAsPublished(ExamId examId, Long cloudId) {
        TemplateDataJsonModel model = getTemplateJson(examId);
        if (model != null) {
            model.setPublished(true);
            try {
                getHelper().getTemplateJsonDAO().createOrUpdate(model);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the stored folderPath of every template row; rows with a null path are skipped.
     */
    public void migrateScopStorage(String folderPath, String newFolderPath) {
        try {
            Dao<TemplateDataJsonModel, Integer> templateJsonDAO = getHelper().getTemplateJsonDAO();
            List<TemplateDataJsonModel> templateDataJsonModels = templateJsonDAO.queryForAll();
            for (TemplateDataJsonModel item : templateDataJsonModels) {
                String oldPath = item.getFolderPath();
                if (oldPath != null) {
                    // replaceFirst reads folderPath as a regular expression and newFolderPath as a
                    // replacement string. With folderPath "/a/b" and newFolderPath "/c",
                    // "/a/b/exam1" becomes "/c/exam1", and only the first match changes.
                    item.setFolderPath(oldPath.replaceFirst(folderPath, newFolderPath));
                    // Each row is written on its own. An SQLException ends the loop, and rows
                    // updated before it keep their new paths.
                    templateJsonDAO.update(item);
                }

            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * ORMLite's createOrUpdate inserts when the model's id is absent or not in the table and
     * updates that row otherwise.
     */
    public boolean saveOrUpdateArchiveLocalDataModel(ArchivedLocalDataModel model) {
        try {
            getHelper().getArchiveLocalDAO().createOrUpdate(model);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean saveOrUpdateHeaderProfileJson(TemplateHeaderJsonDataModel item) {
        try {
            getHelper().getHeaderProfileJsonDAO().createOrUpdate(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean saveOrUpdateLabelProfileJson(LabelProfileJsonModel item) {
        try {
            getHelper().getLabelProfileJsonDAO().createOrUpdate(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveOrUpdateTemplateJson(TemplateDataJsonModel templateJsonDataModel) {

        try {
            // Every save through here marks the row unsynced. The flag is set on the caller's
            // object, so it stays false there even if the write then fails.
            templateJsonDataModel.setSynced(false);
            getHelper().getTemplateJsonDAO().createOrUpdate(templateJsonDataModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean saveOrUpdateTemplateJsonAsSynced(TemplateDataJsonModel templateJsonDataModel) {
        try {
            // Counterpart of saveOrUpdateTemplateJson that stores the row with synced set to true.
            templateJsonDataModel.setSynced(true);
            getHelper().getTemplateJsonDAO().createOrUpdate(templateJsonDataModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns null on failure, unlike the no-argument getTemplatesJson, which returns an empty
     * list.
     */
    public ArrayList<TemplateDataJsonModel> getTemplatesJson(String className) {

        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();

            queryBuilder.where().eq("className", new SelectArg(className));
            return (ArrayList<TemplateDataJsonModel>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
