/*
 * Keeps named SMS templates in the database through the ORMLite DAO from the shared
 * DatabaseHelper, with one lazily created instance serving all callers. Templates are saved by
 * insert-or-update, listed, or fetched and deleted by their smsTemplateName column. Every method
 * catches any exception, prints it, and answers false, null or an empty list.
 */
package com.alveto.omrevaluator.DataBaseUtil.Repositories;

import android.content.Context;

import com.alveto.omrevaluator.DataBaseUtil.DatabaseHelper;
import com.alveto.omrevaluator.DataBaseUtil.SmsTemplateDataModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplateRepository {
    /**
     * Built on the first getInstance call; Context arguments passed to later calls are ignored.
     */
    private static SmsTemplateRepository instance;
    private DatabaseHelper helper;

    private SmsTemplateRepository(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public static SmsTemplateRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    private static void init(Context context) {
        if (instance == null)
            instance = new SmsTemplateRepository(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Insert-or-update keyed on the model's id; returns true only when the DAO call completes
     * without throwing.
     */
    public boolean saveOrUpdateSmsTemplate(SmsTemplateDataModel smsTemplateDataModel) {
        try {
            Dao<SmsTemplateDataModel, Integer> studentDao = getHelper().getSmsTemplateDAO();
            studentDao.createOrUpdate(smsTemplateDataModel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<SmsTemplateDataModel> getAllSmsTemplates() {
        // Starting with an empty list means any exception during the query or the cast to
        // ArrayList leaves the caller an empty list instead of null.
        ArrayList<SmsTemplateDataModel> smsTemplateDataModels = new ArrayList<>();
        try {
            Dao<SmsTemplateDataModel, Integer> studentDao = getHelper().getSmsTemplateDAO();
            smsTemplateDataModels = (ArrayList<SmsTemplateDataModel>) studentDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsTemplateDataModels;
    }

    /**
     * Returns the template only when exactly one row has this name; no match, duplicates or an
     * error give null. The name is bound as a query parameter through SelectArg.
     */
    public SmsTemplateDataModel getSmsTemplate(String smsTemplateName) {

        try {
            QueryBuilder<SmsTemplateDataModel, Integer> smsQueryBuilder = getHelper().getSmsTemplateDAO().queryBuilder();
            smsQueryBuilder.where().
                    eq("smsTemplateName", new SelectArg(smsTemplateName));
            List<SmsTemplateDataModel> smsTemplateDataModelList = smsQueryBuilder.query();
            if (smsTemplateDataModelList != null && smsTemplateDataModelList.size() == 1) {
                return smsTemplateDataModelList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every row with this name. Returns true even when none matched and false only when an
     * exception is thrown.
     */
    public boolean deleteSmsTemplate(String templateName) {
        try {
            DeleteBuilder<SmsTemplateDataModel, Integer> deleteBuilder = getHelper().getSmsTemplateDAO().deleteBuilder();
            deleteBuilder.where()
                    .eq("smsTemplateName", new SelectArg(templateName));
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
