/*
 * Keeps named SMS templates in the database through the SMS template DAO of the shared
 * DatabaseHelper, with one lazily created instance per process. Templates are found and deleted by
 * smsTemplateName. Errors of any type, not only SQLException, are caught, printed and turned into
 * false, null or an empty list.
 */
package com.alveto.omrevaluator.database.repositories;

import android.content.Context;

import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.SmsTemplateDataModel;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplateRepository {
    /**
     * Singleton; the Context of the first getInstance call builds the helper, and later contexts
     * are ignored.
     */
    private static SmsTemplateRepository instance;
    private DatabaseHelper helper;

    private SmsTemplateRepository(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public static SmsTemplateRepository getInstance(Context context)
    {
        init(context);
        return instance;
    }

    private static void init(Context context) {
        if (instance == null) {
            instance = new SmsTemplateRepository(context);
        }
    }

    /**
     * Deletes every row with this name and returns true even when none matched.
     */
    public boolean deleteSmsTemplate(String smsTemplateName) {
        try {
            DatabaseHelper dbh = getHelper();
            DeleteBuilder<SmsTemplateDataModel, Integer> deleteBuilder = dbh.getSmsTemplateDAO().deleteBuilder();
            deleteBuilder.where().eq("smsTemplateName", new SelectArg(smsTemplateName));
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If loading fails, the empty list created above is returned instead of the query result.
     */
    public  ArrayList<SmsTemplateDataModel>  getAllSmsTemplates(){
        ArrayList<SmsTemplateDataModel> smsTemplateModelsList = new ArrayList<>();
        try {
            List<SmsTemplateDataModel> smsTemplateDataModels = getHelper().getSmsTemplateDAO().queryForAll();
            smsTemplateModelsList = (ArrayList<SmsTemplateDataModel>) smsTemplateDataModels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return smsTemplateModelsList;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Returns a template only when exactly one row has this name. No match, several matches or an
     * error all give null.
     */
    public SmsTemplateDataModel getSmsTemplate(String smsTemplateName) {
        try {
            QueryBuilder<SmsTemplateDataModel, Integer> qb = getHelper().getSmsTemplateDAO().queryBuilder();
            qb.where().eq("smsTemplateName", new SelectArg(smsTemplateName));
            List<SmsTemplateDataModel> smsTemplates = qb.query();
            if (smsTemplates != null && smsTemplates.size() == 1) {
                return smsTemplates.get(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * createOrUpdate inserts the model or updates the row with the same id; true only when no
     * exception occurred.
     */
    public boolean saveOrUpdateSmsTemplate(SmsTemplateDataModel smsTemplateModel) {
        try {
            getHelper().getSmsTemplateDAO().createOrUpdate(smsTemplateModel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }
}
