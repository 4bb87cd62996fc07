package com.alveto.omrevaluator.util.DataModels;

import com.alveto.omrevaluator.database.ResultDataJsonModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ArchivedResultEntry;
import unnamed.ResultRow;

/**
 * Sorts three kinds of result lists in place: archived entries, result rows and stored result
 * models.
 */
public class SortResultList {


    public enum ResultSortBy {
        MARK,
        RANK,
        ROLLNO,
        NAME
    }

    /**
     * Elements must be ArchivedResultEntry. The raw list is passed through unchecked. Any key not
     * matched sorts by roll number.
     */
    public void sortResultList(ResultSortBy sortBy, ArrayList listItems, boolean ascending) {
        switch (sortBy) {
            case MARK:
                sortByMark(listItems, ascending);
                break;
            case NAME:
                sortByName(listItems, ascending);
                break;
            case ROLLNO:
                sortByRollNo(listItems, ascending);
                break;
            case RANK:
                sortByRank(listItems, ascending);
                break;
            default:
                sortByRollNo(listItems, ascending);
                break;
        }
    }

    /**
     * Double.compare puts -0.0 before 0.0 and NaN after every other mark. Equal marks keep their
     * prior order.
     */
    public final void sortByMark(ArrayList<ArchivedResultEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ArchivedResultEntry>() {
            @Override
            public int compare(ArchivedResultEntry exam1, ArchivedResultEntry exam2) {
                if (ascending) {
                    return Double.compare(exam1.getResult().getMark(), exam2.getResult().getMark());
                } else {
                    return Double.compare(exam2.getResult().getMark(), exam1.getResult().getMark());
                }
            }
        });
    }

    /**
     * String.compareTo is case-sensitive and compares UTF-16 code units, so "Zoe" sorts before
     * "adam". A null name throws NullPointerException.
     */
    public final void sortByName(ArrayList<ArchivedResultEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ArchivedResultEntry>() {
            @Override
            public int compare(ArchivedResultEntry exam1, ArchivedResultEntry exam2) {
                if (ascending) {
                    return exam1.getResult().getStudentName().compareTo(exam2.getResult().getStudentName());
                } else {
                    return exam2.getResult().getStudentName().compareTo(exam1.getResult().getStudentName());
                }
            }
        });
    }

    /**
     * Equal roll numbers keep their existing relative order.
     */
    public final void sortByRollNo(ArrayList<ArchivedResultEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ArchivedResultEntry>() {
            @Override
            public int compare(ArchivedResultEntry exam1, ArchivedResultEntry exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getResult().getRollNo(), exam2.getResult().getRollNo());
                } else {
                    return Integer.compare(exam2.getResult().getRollNo(), exam1.getResult().getRollNo());
                }
            }
        });
    }

    /**
     * Ascending puts the lowest rank number first.
     */
    public final void sortByRank(ArrayList<ArchivedResultEntry> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ArchivedResultEntry>() {
            @Override
            public int compare(ArchivedResultEntry exam1, ArchivedResultEntry exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getResult().getRank(), exam2.getResult().getRank());
                } else {
                    return Integer.compare(exam2.getResult().getRank(), exam1.getResult().getRank());
                }
            }
        });
    }

    /**
     * Same keys as sortResultList, but the elements must be ResultRow and their fields are read
     * directly instead of through getResult().
     */
    public void sortResultItems(ResultSortBy sortBy, ArrayList listItems, boolean ascending) {
        switch (sortBy) {
            case MARK:
                sortItemsByMark(listItems, ascending);
                break;
            case NAME:
                sortItemsByName(listItems, ascending);
                break;
            case ROLLNO:
                sortItemsByRollNo(listItems, ascending);
                break;
            case RANK:
                sortItemsByRank(listItems, ascending);
                break;
            default:
                sortItemsByRollNo(listItems, ascending);
                break;
        }
    }

    /**
     * Double.compare puts NaN after every other mark in ascending order.
     */
    public final void sortItemsByMark(ArrayList<ResultRow> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ResultRow>() {
            @Override
            public int compare(ResultRow exam1, ResultRow exam2) {
                if (ascending) {
                    return Double.compare(exam1.getMark(), exam2.getMark());
                } else {
                    return Double.compare(exam2.getMark(), exam1.getMark());
                }
            }
        });
    }

    /**
     * The name order is case-sensitive; a null name throws NullPointerException.
     */
    public final void sortItemsByName(ArrayList<ResultRow> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ResultRow>() {
            @Override
            public int compare(ResultRow exam1, ResultRow exam2) {
                if (ascending) {
                    return exam1.getStudentName().compareTo(exam2.getStudentName());
                } else {
                    return exam2.getStudentName().compareTo(exam1.getStudentName());
                }
            }
        });
    }

    public final void sortItemsByRollNo(ArrayList<ResultRow> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ResultRow>() {
            @Override
            public int compare(ResultRow exam1, ResultRow exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getRollNo(), exam2.getRollNo());
                } else {
                    return Integer.compare(exam2.getRollNo(), exam1.getRollNo());
                }
            }
        });
    }

    /**
     * Ascending puts the lowest rank number first; equal ranks keep their prior order.
     */
    public final void sortItemsByRank(ArrayList<ResultRow> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ResultRow>() {
            @Override
            public int compare(ResultRow exam1, ResultRow exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getRank(), exam2.getRank());
                } else {
                    return Integer.compare(exam2.getRank(), exam1.getRank());
                }
            }
        });
    }

    /**
     * Stored models can only be ordered by roll number; there is no key switch for them.
     */
    public void sortModelsByRollNo(ArrayList<ResultDataJsonModel> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<ResultDataJsonModel>() {
            @Override
            public int compare(ResultDataJsonModel exam1, ResultDataJsonModel exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getRollNo(), exam2.getRollNo());
                } else {
                    return Integer.compare(exam2.getRollNo(), exam1.getRollNo());
                }
            }
        });
    }
}
