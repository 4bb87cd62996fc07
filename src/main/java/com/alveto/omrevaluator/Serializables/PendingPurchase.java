/*
 * Keeps a list of PurchaseTransaction objects persisted as one JSON string under the key
 * PENDING_PURCHASE in the MyPref shared preferences. Each static method reads and parses that
 * string afresh, so nothing is held in memory between calls. Adding and deleting write the whole
 * list back with commit, which writes synchronously. Parse failures are swallowed: adding then
 * starts a fresh list and drops whatever was stored, deleting leaves storage untouched, and
 * reading returns an empty list.
 */
package com.alveto.omrevaluator.Serializables;

import android.content.Context;
import android.content.SharedPreferences;

import com.alveto.omrevaluator.Serializables.ResponseModel.PurchaseTransaction;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.JsonConverter;

public class PendingPurchase implements Serializable {
    /**
     * The methods check this for null after parsing, since the stored JSON decides what it holds.
     */
    public ArrayList<PurchaseTransaction> pendingList = new ArrayList<>();

    public PendingPurchase(){
        pendingList = new ArrayList<>();
    }

    public static void addPendingPurchase(Context context, PurchaseTransaction transaction){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref",0);
        String pendingJson = sharedPreferences.getString("PENDING_PURCHASE", "");
        PendingPurchase pendingPurchase;
        try{
            pendingPurchase = new JsonConverter().fromJson(pendingJson, PendingPurchase.class);
            // A null result or a thrown exception both fall through to the fresh-list path below.
            if(pendingPurchase !=null && pendingPurchase.pendingList!=null){
                pendingPurchase.pendingList.add(transaction);
                // The full list is re-serialised on every add, so each call rewrites every pending
                // entry.
                sharedPreferences.edit().putString("PENDING_PURCHASE",new JsonConverter().toJson(pendingPurchase)).commit();
                return;
            }
        }catch (Exception e){
        }
        // Stored data missing or unreadable: start a fresh list
        pendingPurchase = new PendingPurchase();
        pendingPurchase.pendingList.add(transaction);
        sharedPreferences.edit().putString("PENDING_PURCHASE",new JsonConverter().toJson(pendingPurchase)).commit();
    }

    public static void deletePendingPurchase(Context context, PurchaseTransaction transaction){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref",0);
        String pendingJson = sharedPreferences.getString("PENDING_PURCHASE", "");
        PendingPurchase pendingPurchase;
        try{
            pendingPurchase = new JsonConverter().fromJson(pendingJson, PendingPurchase.class);
            if(pendingPurchase !=null && pendingPurchase.pendingList!=null){
                PurchaseTransaction purchaseTransactionToRemove=null;
                for(PurchaseTransaction trans: pendingPurchase.pendingList){
                    // Entries match by order id alone; when several share it, the loop keeps the
                    // last one, so only that entry is removed. A null order id on a stored entry
                    // throws inside the try, and the list is then not rewritten.
                    if(trans.getOrderId().equals(transaction.getOrderId())){
                        purchaseTransactionToRemove = trans;
                    }
                }
                if(purchaseTransactionToRemove!=null){
                    pendingPurchase.pendingList.remove(purchaseTransactionToRemove);
                }
                // Rewritten even when nothing matched, which leaves the stored content unchanged.
                sharedPreferences.edit().putString("PENDING_PURCHASE",new JsonConverter().toJson(pendingPurchase)).commit();
            }
        }catch (Exception e){
        }
    }

    public static ArrayList<PurchaseTransaction> getPendingPurchase(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref",0);
        String pendingJson = sharedPreferences.getString("PENDING_PURCHASE", "");
        PendingPurchase pendingPurchase;
        try{
            pendingPurchase = new JsonConverter().fromJson(pendingJson, PendingPurchase.class);
            if(pendingPurchase !=null){
                // This can be null when the parsed object lacks a list, unlike the empty-list
                // fallback below.
                return pendingPurchase.pendingList;
            }
        }catch (Exception e){
        }
        return new ArrayList<>();
    }
}
