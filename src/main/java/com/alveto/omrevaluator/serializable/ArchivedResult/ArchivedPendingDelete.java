/*
 * Keeps a list of archive id strings in the app's private shared preferences under one key, stored
 * as the JSON form of this class. Each static method reads and parses that JSON with Gson. The add
 * and delete methods then change the list and write the whole object back with commit, which
 * writes synchronously. The getter returns the parsed list. Parse failures are swallowed, so
 * callers never see an exception from these methods.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.Gson;

public class ArchivedPendingDelete implements Serializable {
    /**
     * Initialised here so that a newly constructed instance starts with an empty list rather than
     * null.
     */
    ArrayList<String> examList = new ArrayList<>();

    public static void addArchiveId(Context context, String archiveId) {
        SharedPreferences sh = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String json = sh.getString("PENDING_DELETE", "");
        // When nothing is parsed or parsing throws, control falls through to the code below, which
        // overwrites the stored value with a list holding only this id and drops any earlier
        // entries that could not be read.
        try {
            ArchivedPendingDelete archivedPendingDelete = (ArchivedPendingDelete) jsonMapper.fromJson(json, ArchivedPendingDelete.class);
            if (archivedPendingDelete != null) {
                if (archivedPendingDelete.examList != null) {
                    // There is no duplicate check, so adding the same id twice stores it twice.
                    archivedPendingDelete.examList.add(archiveId);
                } else {
                    archivedPendingDelete.examList = new ArrayList<>();
                    archivedPendingDelete.examList.add(archiveId);
                }
                String data = jsonMapper.toJson(archivedPendingDelete);
                sh.edit().putString("PENDING_DELETE", data).commit();
                return;
            }
        } catch (Exception e) {

        }
        ArchivedPendingDelete archivedPendingDelete = new ArchivedPendingDelete();
        archivedPendingDelete.examList.add(archiveId);
        String data = jsonMapper.toJson(archivedPendingDelete);
        sh.edit().putString("PENDING_DELETE", data).commit();
    }

    public static void deletArchiveId(Context context, String archiveId) {
        SharedPreferences sh = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String json = sh.getString("PENDING_DELETE", "");
        try {
            ArchivedPendingDelete archivedPendingDelete = (ArchivedPendingDelete) jsonMapper.fromJson(json, ArchivedPendingDelete.class);
            if (archivedPendingDelete != null) {
                if (archivedPendingDelete.examList != null) {
                    // ArrayList.remove drops only the first matching entry; if nothing was stored
                    // or parsing fails, the method writes nothing.
                    archivedPendingDelete.examList.remove(archiveId);
                    String data = jsonMapper.toJson(archivedPendingDelete);
                    sh.edit().putString("PENDING_DELETE", data).commit();
                    return;
                }
            }
        } catch (Exception e) {

        }

    }

    public static ArrayList<String> getPendingArchiveIds(Context context) {
        SharedPreferences sh = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String json = sh.getString("PENDING_DELETE", "");
        try {
            ArchivedPendingDelete archivedPendingDelete = (ArchivedPendingDelete) jsonMapper.fromJson(json, ArchivedPendingDelete.class);
            if (archivedPendingDelete != null) {
                // Returns the parsed list itself; changing it does not touch the stored JSON.
                return archivedPendingDelete.examList;
            }
        } catch (Exception e) {

        }
        return new ArrayList<>();
    }
}
