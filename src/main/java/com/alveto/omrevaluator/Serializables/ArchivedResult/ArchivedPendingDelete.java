/*
 * Keeps a list of archive id strings in the private "MyPref" SharedPreferences under the
 * "PENDING_DELETE" key, stored as the JSON form of this class. Each static method reads the stored
 * string and parses it with JsonMapper. addArchiveId and deletArchiveId then rewrite the whole
 * JSON with a synchronous commit().
 */
package com.alveto.omrevaluator.Serializables.ArchivedResult;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.JsonMapper;

public class ArchivedPendingDelete implements Serializable {
    /**
     * Starts empty; add and delete change this list and then serialize the whole object back.
     */
    public ArrayList<String> examList = new ArrayList<>();

    public ArchivedPendingDelete() {
        examList = new ArrayList<>();
    }

    /**
     * Appends even if archiveId is already present, so duplicates are kept.
     */
    public static void addArchiveId(Context context, String archiveId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing key gives an empty string; if parsing throws, or yields null or a null list,
        // control falls through to the fresh-object path below.
        String data = sharedPreferences.getString("PENDING_DELETE", "");
        try {
            ArchivedPendingDelete archivedPendingDelete = new JsonMapper().fromJson(data, ArchivedPendingDelete.class);
            if(archivedPendingDelete != null && archivedPendingDelete.examList!=null) {
                archivedPendingDelete.examList.add(archiveId);
                sharedPreferences.edit().putString("PENDING_DELETE", new JsonMapper().toJson(archivedPendingDelete)).commit();
                return;
            }
        }catch (Exception e){
        }
        // Fallback path: whatever was stored is replaced by a new list holding only archiveId, so
        // unreadable data is discarded.
        ArchivedPendingDelete archivedPendingDelete = new ArchivedPendingDelete();
        archivedPendingDelete.examList.add(archiveId);
        sharedPreferences.edit().putString("PENDING_DELETE", new JsonMapper().toJson(archivedPendingDelete)).commit();
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry; if nothing parses, nothing is
     * written back.
     */
    public static void  deletArchiveId(Context context, String archiveId){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("PENDING_DELETE", "");
        try {
            ArchivedPendingDelete archivedPendingDelete = new JsonMapper().fromJson(data, ArchivedPendingDelete.class);
            if(archivedPendingDelete != null && archivedPendingDelete.examList!=null) {
                archivedPendingDelete.examList.remove(archiveId);
                sharedPreferences.edit().putString("PENDING_DELETE", new JsonMapper().toJson(archivedPendingDelete)).commit();
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns the parsed list object itself, passing on a null examList unchanged, unlike the
     * other two methods, which check it; on a parse exception or a null result it returns a new
     * empty list.
     */
    public static ArrayList<String> getPendingArchiveIds(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("PENDING_DELETE", "");
        try {
            ArchivedPendingDelete archivedPendingDelete = new JsonMapper().fromJson(data, ArchivedPendingDelete.class);
            if(archivedPendingDelete != null) {
                return archivedPendingDelete.examList;
            }
        }catch (Exception e){
        }
        return new ArrayList<>();
    }

}
