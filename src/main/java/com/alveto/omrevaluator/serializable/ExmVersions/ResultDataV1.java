/*
 * Pairs one scanned ResultItem with the roll number it belongs to, as an entry in ExamDataV1's
 * result list. Both values are fixed at construction and are only read afterwards.
 */
package com.alveto.omrevaluator.serializable.ExmVersions;

import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.io.Serializable;

public class ResultDataV1 implements Serializable {

    private ResultItem resultItem2;
    private int rollno;

    public ResultDataV1(ResultItem resultItem2, int rollno) {
        this.resultItem2 = resultItem2;
        this.rollno = rollno;
    }

    public ResultItem getResultItem2() {
        return resultItem2;
    }

    public int getRollno() {
        return rollno;
    }
}
