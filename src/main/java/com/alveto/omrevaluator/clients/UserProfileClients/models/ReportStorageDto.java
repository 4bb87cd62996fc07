/*
 * Keeps a single report counter and persists it as Gson JSON under report_storage_profile in the
 * same MyPref preferences file that OrgProfile uses; getInstance and save are the read and write
 * pair.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import com.google.gson.Gson;

public class ReportStorageDto implements Serializable {

    public long reportsCount;
    public ReportStorageDto(long reportsCount) {
        this.reportsCount = reportsCount;
    }

    /**
     * Returns null until save has run once, since a missing key yields a null string and Gson maps
     * that to null.
     */
    public static ReportStorageDto getInstance (Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", context.MODE_PRIVATE);
        String userProfileJsonString = pref.getString("report_storage_profile", null);
        Gson jsonMapper = new Gson();
        ReportStorageDto reportStorageDto = (ReportStorageDto) jsonMapper.fromJson(userProfileJsonString, ReportStorageDto.class);
        return reportStorageDto;
    }

    public long getReportsCount() {
        return reportsCount;
    }

    /**
     * Replaces any earlier stored value and commits synchronously.
     */
    public void save( Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String reportStorageDto = jsonMapper.toJson(this);
        pref.edit().putString("report_storage_profile", reportStorageDto).commit();
    }

    public void setReportsCount(long reportsCount) {
        this.reportsCount = reportsCount;
    }
}
