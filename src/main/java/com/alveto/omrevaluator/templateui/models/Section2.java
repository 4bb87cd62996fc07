/*
 * Carries the marking settings for one section: marks for right and wrong answers, whether partial
 * and optional answering are allowed, question counts, an answer type and a free-form payload.
 * There is no constructor, so every field starts at 0, false or null until its setter runs.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class Section2 implements Serializable {

    /**
     * These fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    double positiveMark;
    double negetiveMark;
    double partialMarks;
    boolean partialAllowed;
    boolean optionalAllowed;
    String optionalType;
    /**
     * Both counts are stored as given; nothing here checks that the optional count stays within
     * the total or that either is non-negative.
     */
    int noOfQue;
    int noOfOptionalQue;
    String payload;
    String name;
    AnswerOption.AnswerOptionType type;

    public String getName() {
        return name;
    }

    public double getNegetiveMark() {
        return negetiveMark;
    }

    public int getNoOfOptionalQue() {
        return noOfOptionalQue;
    }

    public int getNoOfQue() {
        return noOfQue;
    }

    public String getOptionalType() {
        return optionalType;
    }

    public double getPartialMarks() {
        return partialMarks;
    }

    public String getPayload() {
        return payload;
    }

    public double getPositiveMark() {
        return positiveMark;
    }

    public AnswerOption.AnswerOptionType getType() {
        return type;
    }

    public boolean isOptionalAllowed() {
        return optionalAllowed;
    }

    public boolean isPartialAllowed() {
        return partialAllowed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNegetiveMark(double negetiveMark) {
        this.negetiveMark = negetiveMark;
    }

    public void setNoOfOptionalQue(int noOfOptionalQue) {
        this.noOfOptionalQue = noOfOptionalQue;
    }

    public void setNoOfQue(int noOfQue) {
        this.noOfQue = noOfQue;
    }

    public void setOptionalAllowed(boolean optionalAllowed) {
        this.optionalAllowed = optionalAllowed;
    }

    public void setOptionalType(String optionalType) {
        this.optionalType = optionalType;
    }

    public void setPartialAllowed(boolean partialAllowed) {
        this.partialAllowed = partialAllowed;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPositiveMark(double positiveMark) {
        this.positiveMark = positiveMark;
    }

    public void setType(AnswerOption.AnswerOptionType type) {
        this.type = type;
    }
}
