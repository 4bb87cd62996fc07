package com.alveto.omrevaluator.util.DataModels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AnalysisEntry;

/**
 * Sorts analysis entries in place by one numeric column. Collections.sort is stable, so equal
 * values keep their prior order.
 */
public class SortAnswerResponseList {


    public enum AnswerResponseSortBy {
        QUESTION,
        CORRECT,
        INCORRECT,
        UNATTEMPTED
    }

    /**
     * Reorders items in place. Any key not matched falls back to question order, and a null sortBy
     * throws NullPointerException at the switch.
     */
    public void sortAnswerResponses(AnswerResponseSortBy sortBy, ArrayList<AnalysisEntry> items, boolean ascending) {
        switch (sortBy) {
            case QUESTION:
                sortByQuestion(items, ascending);
                break;
            case CORRECT:
                sortByCorrect(items, ascending);
                break;
            case INCORRECT:
                sortByIncorrect(items, ascending);
                break;
            case UNATTEMPTED:
                sortByUnattempted(items, ascending);
                break;
            default:
                sortByQuestion(items, ascending);
                break;
        }
    }

    public final void sortByQuestion(ArrayList<AnalysisEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<AnalysisEntry>() {
            @Override
            public int compare(AnalysisEntry o1, AnalysisEntry o2) {
                // Descending order swaps the two arguments. Ties stay in their existing order in
                // both directions.
                if (ascending) {
                    return Integer.compare(o1.getQuestion(), o2.getQuestion());
                } else {
                    return Integer.compare(o2.getQuestion(), o1.getQuestion());
                }
            }
        });
    }

    /**
     * Because the sort is stable, a list already in question order stays in question order within
     * each equal correct count.
     */
    public final void sortByCorrect(ArrayList<AnalysisEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<AnalysisEntry>() {
            @Override
            public int compare(AnalysisEntry o1, AnalysisEntry o2) {
                if (ascending) {
                    return Integer.compare(o1.getCorrect(), o2.getCorrect());
                } else {
                    return Integer.compare(o2.getCorrect(), o1.getCorrect());
                }
            }
        });
    }

    /**
     * Orders by incorrect count; equal counts keep their previous order.
     */
    public final void sortByIncorrect(ArrayList<AnalysisEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<AnalysisEntry>() {
            @Override
            public int compare(AnalysisEntry o1, AnalysisEntry o2) {
                if (ascending) {
                    return Integer.compare(o1.getIncorrect(), o2.getIncorrect());
                } else {
                    return Integer.compare(o2.getIncorrect(), o1.getIncorrect());
                }
            }
        });
    }

    /**
     * Orders by unattempted count; equal counts keep their previous order.
     */
    public final void sortByUnattempted(ArrayList<AnalysisEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<AnalysisEntry>() {
            @Override
            public int compare(AnalysisEntry o1, AnalysisEntry o2) {
                if (ascending) {
                    return Integer.compare(o1.getUnattempted(), o2.getUnattempted());
                } else {
                    return Integer.compare(o2.getUnattempted(), o1.getUnattempted());
                }
            }
        });
    }
}
