package com.alveto.omrevaluator.clients.UserProfileClients.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alveto.omrevaluator.more.models.Teacher;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Constants;
import com.google.gson.Gson;

/**
 * Organisation membership of the signed-in user, kept as one JSON string under "org_profile" in
 * the "MyPref" preferences file.
 */
public class OrgProfile implements Serializable {

    String displayName;
    String language;
    String country;
    UserRole role;
    ArrayList<Teacher>teacherList;
    String organization;
    String orgId;
    PendingJoinRequest request;

    /**
     * Leaves every field null. Country and language are set only through their setters, because
     * the other constructor never sets them.
     */
    public OrgProfile() {

    }

    public OrgProfile(String displayName, String organization, String orgId, UserRole role, PendingJoinRequest request, ArrayList<Teacher> teacherList) {
        this.displayName = displayName;
        this.organization = organization;
        this.orgId = orgId;
        this.role = role;
        this.request = request;
        this.teacherList = teacherList;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguage() {
        return language;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrganization() {
        return organization;
    }

    public PendingJoinRequest getRequest() {
        return request;
    }

    public UserRole getRole() {
        return role;
    }

    public ArrayList<Teacher> getTeacherList() {
        return teacherList;
    }

    public static OrgProfile getInstance (Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", context.MODE_PRIVATE);
        // getString yields null when no profile has been saved or after reset(); that null goes to
        // the mapper unchanged.
        String orgProfileJsonString = pref.getString("org_profile", null);
        Gson jsonMapper = new Gson();
        OrgProfile orgProfile = (OrgProfile) jsonMapper.fromJson(orgProfileJsonString, OrgProfile.class);
        return orgProfile;
    }

    /**
     * Both keys are cleared with a synchronous commit() before SyncSerivice is started, so the
     * service never sees the old values.
     */
    public static void reset(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", context.MODE_PRIVATE);
        pref.edit().putString("org_profile", null).commit();
        pref.edit().putString(Constants.ACCOUNT_PREF_KEY, null).commit();
        context.startService(new Intent().setClassName(context.getApplicationContext(), "com.alveto.omrevaluator.activities.Services.SyncSerivice"));

    }

    /**
     * Replaces the whole stored profile. commit() writes synchronously, so a getInstance call
     * right after this reads the new value.
     */
    public void save(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String orgProfileJsonString = jsonMapper.toJson(this);
        pref.edit().putString("org_profile", orgProfileJsonString).commit();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRequest(PendingJoinRequest request) {
        this.request = request;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public void setTeacherList(ArrayList<Teacher> teacherList) {
        this.teacherList = teacherList;
    }
}
