/*
 * Collects repeated scans of what should be the same sheet and decides when to return one. A scan
 * that exactly matches a stored one is returned at once. Once more than two non-matching scans are
 * stored, the next scan is merged by a vote with two stored scans. Every return of a result clears
 * the list. submit is synchronized, and the listener receives the stored count after each scan
 * that is kept.
 */
package com.alveto.omrevaluator.templateui.scanner;

import java.util.ArrayList;

import unnamed.ImageSource;

public class SheetResultCollector {

    /**
     * A raw list that holds only SheetResult objects, each with its bitmap already recycled.
     */
    public ArrayList results;
    public ImageSource progressListener ;

    public SheetResultCollector(ImageSource listener) {
        results = new ArrayList();
        this.progressListener = listener;
    }

    /**
     * Returns null while a scan is only being stored. For example, three differing scans are
     * stored. A fourth that matches none of them is merged with the second and third, the list is
     * cleared, and the fourth is returned. A null input returns null and changes nothing.
     */
    public synchronized SheetResult submit(SheetResult sheetResult){
        if(sheetResult == null)return null;

        if(results.size()>0){
            // The returned object is the new scan, which still has its bitmap. The stored copy it
            // matched has lost its bitmap.
            if(isDuplicate(sheetResult)){
                results.clear();
                return sheetResult;
            }
            if(results.size()>2){
                SheetResult mergedResult = mergeResults((SheetResult) results.get(1), (SheetResult) results.get(2), sheetResult);
                results.clear();
                return mergedResult;
            }
        }
        // The bitmap is freed before storing, so only scans that submit returns keep their image.
        sheetResult.checkedBitmap.recycle();
        sheetResult.checkedBitmap = null;
        results.add(sheetResult);
        if(progressListener!=null){
            progressListener.onProgress(results.size());
        }
        return null;
    }

    /**
     * Arrays of different lengths are unequal. Otherwise the method returns false at the first
     * position where the flags differ.
     */
    public final boolean areMarksEqual(boolean[] markedValues1, boolean[] markedValues2) {
        if(markedValues1.length!=markedValues2.length)return false;
        boolean isEqual = true;
        for (int i = 0; i < markedValues1.length; i++) {
            isEqual =isEqual&&(markedValues1[i]==markedValues2[i]);
            if(!isEqual)return false;
        }
        return isEqual;
    }
    /**
     * Sheets match only if their roll numbers, answer counts and every answer's flags are equal.
     * Answers are paired by list position, so both lists must be in the same order.
     */
    public final boolean isSameSheet(SheetResult sheetResult1 , SheetResult sheetResult2){
        ArrayList<AnswerValue> answerValues1 = sheetResult1.getMarkedAnswers();
        ArrayList<AnswerValue> answerValues2 = sheetResult2.getMarkedAnswers();
        if(sheetResult1.getRollNumber()!=sheetResult2.getRollNumber())return false;
        if(answerValues1.size()!=answerValues2.size())return false;
        boolean isSame = true;
        for (int i = 0; i < answerValues1.size(); i++) {
            isSame = isSame && areMarksEqual(answerValues1.get(i).markedValues,answerValues2.get(i).markedValues);
            if(!isSame)return false;
        }

        return true;
    }

    public int size2() {
        return results.size();
    }

    /**
     * Changes mergedResult in place and returns it. Wherever the two older scans agree, their
     * value is used; otherwise the new scan's flag stays. This gives a per-flag majority of three:
     * true, true, false yields true, and true, false, false yields false. The older lists must be
     * at least as long as mergedResult's.
     */
    public final SheetResult mergeResults(SheetResult sheetResult1 , SheetResult sheetResult2,SheetResult mergedResult) {
        if(sheetResult1.getRollNumber()==sheetResult2.getRollNumber()){
            mergedResult.rollNumber = sheetResult1.getRollNumber();
        }
        int size = mergedResult.getMarkedAnswers().size();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < mergedResult.markedAnswers.get(i).markedValues.length; j++) {
                if(sheetResult1.markedAnswers.get(i).markedValues[j]==sheetResult2.markedAnswers.get(i).markedValues[j]){
                    mergedResult.markedAnswers.get(i).markedValues[j] = sheetResult1.markedAnswers.get(i).markedValues[j];
                }
            }
        }
        return mergedResult;

    }

    /**
     * Compares the scan with every stored result in turn and stops at the first match.
     */
    public final boolean isDuplicate(SheetResult sheetResult) {
        for (Object result: results) {
            if(isSameSheet((SheetResult)result,sheetResult)){
                return true;
            }
        }
        return false;
    }
}
