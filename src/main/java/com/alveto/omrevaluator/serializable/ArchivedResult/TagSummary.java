/*
 * Public-field tally for one tag: question count, total and obtained marks as doubles, correct,
 * incorrect and unattempted counts, and int rank and percentile.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import java.io.Serializable;

public class TagSummary implements Serializable {
    public String tag;
    public int numOfQue;
    public double totalMarks;
    public double marksObtain;
    public int correct;
    public int incorrect;
    public int unAttempted;
    public int rank;
    public int percentile;
}
