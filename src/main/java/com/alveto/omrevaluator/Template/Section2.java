/*
 * Serializable description of one section within a subject: answer type with its payload string,
 * question count, positive and negative marks, partial-marking and optional-question settings, and
 * a display name. There is no constructor, so every field starts at its Java default (null, 0, 0.0
 * or false) until a setter or a direct field write fills it. All fields are also public.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class Section2 implements Serializable {
    public AnswerOption.AnswerOptionType type;
    public String payload;
    public int noOfQue;
    public double positiveMark;
    /**
     * Stored exactly as given; nothing here checks its sign or range.
     */
    public double negetiveMark;
    public boolean partialAllowed;

    /**
     * Held separately from partialAllowed; neither setter changes the other.
     */
    public double partialMarks;
    public String name;

    /**
     * optionalType, noOfOptionalQue and optionalAllowed are set independently, and no setter
     * checks them against noOfQue.
     */
    public String optionalType;
    public int noOfOptionalQue;
    public boolean optionalAllowed;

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
