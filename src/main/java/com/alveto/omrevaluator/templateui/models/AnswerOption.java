package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

/**
 * One block of bubbles on the sheet: a question, the roll-number block or the exam-set block.
 * row is the 1-based line down the page in grid units; column is the 1-based page column, whose
 * width in bubbles comes from the page layout. Fields are public because the builder, renderer,
 * scanner and editors read and change them directly; the names are part of the stored JSON.
 */
public class AnswerOption implements Serializable {

    /**
     * CustomTemplateActivity picks the types that get option-label rows by ordinal (0, 1, 2, 7,
     * 9, 10 and 11), so constants keep their positions and new ones go at the end.
     */
    public enum AnswerOptionType {
        FOUROPTION,
        FIVEOPTION,
        THREEOPTION,
        ID_BLOCK,
        EXAMSET_BLOCK,
        MATRIX,
        NUMARICAL,
        TRUEORFALSE,
        DECIMAL,
        SIXOPTION,
        EIGHTOPTION,
        TENOPTION,
        SUBJECTIVE
    }

    public AnswerOptionType type;
    public int questionNumber;
    public int row;
    public int column;
    /**
     * Digit count for the ID block, set count for the exam-set block, and the place of a question
     * inside a shared NUMARICAL or DECIMAL block; 0 otherwise.
     */
    public int subIndex;
    public int subjectId;
    public int sectionId;
    public double correctMarks;
    public double incorrectMarks;
    public boolean partialAllowed;
    /**
     * Only exams saved before partialAllowed existed (.exm version 1) carry this; ExamFileCodec
     * reads it once to set partialAllowed and the partial keys.
     */
    public double partialMarks;
    public String payload;
    public int pageIndex;

    public AnswerOption(AnswerOptionType type, int questionNumber, int row, int column, int subIndex, int subjectId, int sectionId, double correctMarks, double incorrectMarks, boolean partialAllowed, String payload, int pageIndex) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.row = row;
        this.column = column;
        this.subIndex = subIndex;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.correctMarks = correctMarks;
        this.incorrectMarks = incorrectMarks;
        this.partialAllowed = partialAllowed;
        this.payload = payload;
        this.pageIndex = pageIndex;
    }
}
