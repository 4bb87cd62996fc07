/*
 * Provides lookup, save and delete of ClassDataModel rows keyed by their className column, all
 * going through the ClassJson DAO of one shared DatabaseHelper. A single lazily created instance
 * keeps the helper obtained from the first Context passed in. Every operation catches any
 * exception, prints its stack trace and reports failure as false, an empty list or null instead of
 * throwing.
 */
package com.alveto.omrevaluator.DataBaseUtil.Repositories;

import android.content.Context;

import com.alveto.omrevaluator.DataBaseUtil.ClassDataModel;
import com.alveto.omrevaluator.DataBaseUtil.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class ClassRepository {
    private DatabaseHelper helper;
    private static ClassRepository instance = null;

    private ClassRepository(Context context){
        helper = DatabaseHelper.getInstance(context);
    }

    public static ClassRepository getInstance(Context context){
        // Only the first call's context reaches the constructor; every later call returns that
        // same instance whatever context it passes.
        ClassRepository.init(context);
        return ClassRepository.instance;
    }

    private static void init(Context context){
        if(ClassRepository.instance == null){
            ClassRepository.instance = new ClassRepository(context);
        }
    }

    public boolean deleteClassJson(String className){
        try {
            DeleteBuilder<ClassDataModel, Integer> deleteBuilder = getHelper().getClassJsonDAO().deleteBuilder();
            Where<ClassDataModel, Integer> deleteWhere = deleteBuilder.where();
            // SelectArg binds className as a query parameter rather than splicing it into the SQL;
            // every row with that className is removed.
            deleteWhere.eq("className", new SelectArg(className));
            deleteBuilder.delete();
            // True means no exception occurred, not that a row was deleted, because the delete
            // count is ignored.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<ClassDataModel> getAllClassJson(){
        ArrayList<ClassDataModel> list = new ArrayList<ClassDataModel>();

        try {
            // The cast assumes queryForAll hands back an ArrayList; if the query or the cast
            // fails, the empty list created above is returned.
            list = (ArrayList<ClassDataModel>) getHelper().getClassJsonDAO().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public ClassDataModel getClassJson(String className){
        List<ClassDataModel> classDataModels = new ArrayList<ClassDataModel>();
        try {
            QueryBuilder<ClassDataModel,Integer> queryBuilder = getHelper().getClassJsonDAO().queryBuilder();
            Where<ClassDataModel,Integer> where = queryBuilder.where();
            where.eq("className", new SelectArg(className));
            classDataModels = queryBuilder.query();
            // Null results both when no row matches and when two or more rows share the className,
            // so callers cannot tell those cases apart.
            if(classDataModels != null && classDataModels.size()==1){
                return classDataModels.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public DatabaseHelper getHelper(){
        return helper;
    }


    public boolean saveOrUpdateClassJson(ClassDataModel classDataModel) {
        try {
            // ORMLite's createOrUpdate inserts when the model's id is not yet in the table and
            // updates the existing row otherwise.
            getHelper().getClassJsonDAO().createOrUpdate(classDataModel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
