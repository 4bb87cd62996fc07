/*
 * Serializable pairing of one scanned result with its roll number, used as an element of an exam's
 * results list; both values are fixed at construction and only read afterwards.
 */
package com.alveto.omrevaluator.Serializables.ExmVersions;

import com.alveto.omrevaluator.adapters.ResultItem2;

import java.io.Serializable;

public class ResultDataV1 implements Serializable {
    private ResultItem2 resultItem2;
    private int rollno;

    public ResultDataV1(ResultItem2 resultItem2, int rollno) {
        this.resultItem2 = resultItem2;
        this.rollno = rollno;
    }

    public ResultItem2 getResultItem2() {
        return resultItem2;
    }

    public int getRollno() {
        return rollno;
    }
}
