/*
 * Wraps the ORMLite DAOs from DatabaseHelper to save, look up and delete template records, header
 * profiles, label profiles and archived local data. One lazily created instance holds the helper,
 * and every method reaches its DAO through getHelper(). Each SQLException is caught and printed
 * rather than thrown, so callers get false, null, zero or a fallback list instead. Template
 * records are selected by the name, class name and exam date from an ExamId, by class name alone,
 * by cloudId, or by their sync and archiving flags.
 */
package com.alveto.omrevaluator.DataBaseUtil.Repositories;

import android.content.Context;

import com.alveto.omrevaluator.DataBaseUtil.ArchivedLocalDataModel;
import com.alveto.omrevaluator.DataBaseUtil.DatabaseHelper;
import com.alveto.omrevaluator.DataBaseUtil.LabelProfileJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRepository{
    /**
     * Shared instance, built on the first getInstance call; later calls reuse it and ignore the
     * context they pass.
     */
    private static TemplateRepository instance;
    private DatabaseHelper helper;

    private TemplateRepository(Context context){
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the shared instance, creating it first if none exists, so the context only matters
     * on the very first call.
     */
    public static TemplateRepository getInstance(Context context){
        init(context);
        return instance;
    }



    /**
     * Creates the instance only while none exists; after that this does nothing.
     */
    private static void init(Context context){
        if(instance == null){
            instance = new TemplateRepository(context);
        }
    }
    /**
     * Deletes every template row whose className equals the argument. It returns true even when no
     * row matched, and false only when an SQLException is thrown.
     */
    public boolean deleteAllTemplateForClass(String className){
        try {
            DeleteBuilder<TemplateDataJsonModel,Integer> deleteBuilder = getHelper().getTemplateJsonDAO().deleteBuilder();
            // SelectArg binds the value as a prepared-statement argument instead of writing it
            // into the SQL text, so quotes in a class name do not change the query.
            Where where = deleteBuilder.where();
            where.eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Deletes the archive row whose id is examId. A missing id still returns true; only an
     * SQLException gives false.
     */
    public boolean deleteArchiveLocalModel(String examId){
        try {
            getHelper().getArchiveLocalDAO().deleteById(examId);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Removes every header profile whose headerName matches, returning true even if none existed.
     */
    public boolean deleteHeaderProfileJson(String name){
        try {
            DeleteBuilder<TemplateHeaderJsonDataModel,Integer> deleteBuilder = getHelper().getHeaderProfileJsonDAO().deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("headerName", new SelectArg(name));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Removes every label profile whose profileName matches, returning true even if none existed.
     */
    public boolean deleteLabelProfileJson(String name){
        try {
            DeleteBuilder<LabelProfileJsonModel,Integer> deleteBuilder = getHelper().getLabelProfileJsonDAO().deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("profileName", new SelectArg(name));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean deleteTemplateJson(ExamId examId){
        try {
            DeleteBuilder<TemplateDataJsonModel,Integer> deleteBuilder = getHelper().getTemplateJsonDAO().deleteBuilder();
            // All three of name, className and examDate must match, the same key getTemplateJson
            // uses, so a row is only deleted when all three agree with the ExamId.
            Where where = deleteBuilder.where();
            where.eq("name", new SelectArg(examId.getExamName()));
            where.and().eq("className", new SelectArg(examId.getClassName()));
            where.and().eq("examDate", new SelectArg(examId.getExamDate()));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns all header profiles, or the empty list created beforehand if the query throws an
     * SQLException.
     */
    public ArrayList<TemplateHeaderJsonDataModel> getAllHeaderProfileJson(){
        ArrayList<TemplateHeaderJsonDataModel> arrayList = new ArrayList<>();
        try {
            arrayList = (ArrayList<TemplateHeaderJsonDataModel>) getHelper().getHeaderProfileJsonDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Selects template rows where isCloudSyncOn and syncImages are both true; a row with only one
     * flag set is left out.
     */
    public ArrayList<TemplateDataJsonModel> getAllImageSyncedActivatedExams() {
        ArrayList<TemplateDataJsonModel> arrayList = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder  = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("isCloudSyncOn",true);
            where.and().eq("syncImages",true);
            arrayList = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Returns all label profiles, or the empty list created beforehand on an SQLException.
     */
    public ArrayList<LabelProfileJsonModel> getAllLabelProfileJson(){
        ArrayList<LabelProfileJsonModel> arrayList = new ArrayList<>();
        try {
            arrayList = (ArrayList<LabelProfileJsonModel>) getHelper().getLabelProfileJsonDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Selects template rows with isCloudSyncOn true, whatever their syncImages value.
     */
    public ArrayList<TemplateDataJsonModel> getAllSyncedExams(){
        ArrayList<TemplateDataJsonModel> arrayList = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder  = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("isCloudSyncOn",true);
            arrayList = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Looks the archive row up by its id and returns null both when no row exists and when the
     * query fails.
     */
    public ArchivedLocalDataModel getArchiveLocalDataModel(String examId){
        ArchivedLocalDataModel archivedLocalDataModel = null;
        try {
            archivedLocalDataModel = getHelper().getArchiveLocalDAO().queryForId(examId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return archivedLocalDataModel;
    }
    public ArrayList<ArchivedLocalDataModel> getArchiveLocalDataModels(){
        // This list getter starts from null rather than an empty list, so callers get null on an
        // SQLException.
        ArrayList<ArchivedLocalDataModel> arrayList = null;
        try {
            arrayList = (ArrayList<ArchivedLocalDataModel>) getHelper().getArchiveLocalDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Selects template rows whose isArchiving flag is true.
     */
    public ArrayList<TemplateDataJsonModel> getArchivingTemplatesJson() {
        ArrayList<TemplateDataJsonModel> arrayList = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder  = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("isArchiving",true);
            arrayList = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Returns the first profile with a matching headerName in the order the database returns them.
     * It returns null when nothing matches or on error.
     */
    public TemplateHeaderJsonDataModel getHeaderProfileJsonModel(String name){
        try {
            QueryBuilder<TemplateHeaderJsonDataModel,Integer> queryBuilder = getHelper().getHeaderProfileJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("headerName",new SelectArg(name));
            List<TemplateHeaderJsonDataModel> models =  queryBuilder.query();
            if(models!=null && models.size()>0){
                return models.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Every data method reaches its DAO through this accessor.
     */
    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Returns the first label profile with a matching profileName, or null when none matches or
     * the query fails.
     */
    public LabelProfileJsonModel getLabelProfileJsonModel(String name){
        try {
            QueryBuilder<LabelProfileJsonModel,Integer> queryBuilder = getHelper().getLabelProfileJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("profileName",new SelectArg(name));
            List<LabelProfileJsonModel> models =  queryBuilder.query();
            if(models!=null && models.size()>0){
                return models.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * countOf runs a COUNT over the rows passing the className filter rather than loading them. It
     * returns 0 both for an unused class and on error.
     */
    public long getNumberOfExamForAClass(String className){
        long count = 0;
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder  = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("className",new SelectArg(className));
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Finds the template row matching the ExamId's name, class name and exam date. If several
     * match, only the first returned by the database is used; none or an error gives null.
     */
    public TemplateDataJsonModel getTemplateJson(ExamId examId){
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("name",new SelectArg(examId.getExamName()));
            where.and().eq("className",new SelectArg(examId.getClassName()));
            where.and().eq("examDate",new SelectArg(examId.getExamDate()));
            List<TemplateDataJsonModel> models =  queryBuilder.query();
            if(models!=null && models.size()>0){
                return models.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The cloudId is passed straight to eq rather than wrapped in a SelectArg. It returns the
     * first matching row, or null when there is none.
     */
    public TemplateDataJsonModel getTemplateJsonForCloudId(Long cloudId){
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("cloudId", cloudId);
            List<TemplateDataJsonModel> models =  queryBuilder.query();
            if(models!=null && models.size()>0){
                return models.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the other getters this catches any Exception, not only SQLException, so any failure
     * inside the try yields the empty list.
     */
    public ArrayList<TemplateDataJsonModel> getTemplatesJson(){
        ArrayList<TemplateDataJsonModel> arrayList = new ArrayList<>();
        try {
            arrayList = (ArrayList<TemplateDataJsonModel>) getHelper().getTemplateJsonDAO().queryForAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        return arrayList;
    }
    public ArrayList<TemplateDataJsonModel> getTemplatesJson(String className){
        // Starts from null, so an SQLException gives null, while a class with no templates gives
        // an empty list.
        ArrayList<TemplateDataJsonModel> arrayList = null;
        try {
            QueryBuilder<TemplateDataJsonModel,Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("className", new SelectArg(className));
            arrayList = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * Does nothing when getTemplateJson finds no row. Otherwise it sets published on the found row
     * and writes it back. The synced flag is left unchanged, unlike saveOrUpdateTemplateJson.
     */
    public void markExamAsPublished(ExamId examId, Long cloudId){
        TemplateDataJsonModel templateDataJsonModel = getTemplateJson(examId);
        if(templateDataJsonModel!=null){
            templateDataJsonModel.setPublished(true);
            try {
                getHelper().getTemplateJsonDAO().createOrUpdate(templateDataJsonModel);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rewrites each template's stored folderPath by swapping oldPath for newPath.
     */
    public void migrateScopStorage(String oldPath, String newPath){
        try {
            Dao<TemplateDataJsonModel, Integer> templateJsonDao = getHelper().getTemplateJsonDAO();
            ArrayList<TemplateDataJsonModel> templatesList = (ArrayList<TemplateDataJsonModel>) templateJsonDao.queryForAll();
            for(TemplateDataJsonModel templateDataJsonModel: templatesList){
                String folderPath = templateDataJsonModel.getFolderPath();
                if(folderPath != null) {
                    // replaceFirst treats oldPath as a regular expression and newPath as a
                    // replacement string, where $ and backslash are special. It swaps the first
                    // match found anywhere in the path. For example, "/old/exams/a" with oldPath
                    // "/old" and newPath "/new" becomes "/new/exams/a".
                    templateDataJsonModel.setFolderPath(folderPath.replaceFirst(oldPath, newPath));
                    // Each row is updated on its own, so an SQLException partway through leaves
                    // the rows already processed updated and the rest unchanged.
                    templateJsonDao.update(templateDataJsonModel);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the row when its id is not present and updates it otherwise; the same
     * holds for the save methods below.
     */
    public boolean saveOrUpdateArchiveLocalDataModel(ArchivedLocalDataModel archivedLocalDataModel){
        try {
            getHelper().getArchiveLocalDAO().createOrUpdate(archivedLocalDataModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean saveOrUpdateHeaderProfileJson(TemplateHeaderJsonDataModel headerJsonDataModel){
        try {
            getHelper().getHeaderProfileJsonDAO().createOrUpdate(headerJsonDataModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean saveOrUpdateLabelProfileJson(LabelProfileJsonModel labelProfileJsonModel){
        try {
            getHelper().getLabelProfileJsonDAO().createOrUpdate(labelProfileJsonModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean saveOrUpdateTemplateJson(TemplateDataJsonModel templateDataJsonModel){
        try {
            // Clears the synced flag on the passed object before writing, so any local save stores
            // the row as not synced. The flag stays changed on the object even if the write then
            // fails.
            templateDataJsonModel.setSynced(false);
            getHelper().getTemplateJsonDAO().createOrUpdate(templateDataJsonModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean saveOrUpdateTemplateJsonAsSynced(TemplateDataJsonModel templateDataJsonModel){
        try {
            // Counterpart of saveOrUpdateTemplateJson that stores the row with synced set to true.
            templateDataJsonModel.setSynced(true);
            getHelper().getTemplateJsonDAO().createOrUpdate(templateDataJsonModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
