/*
 * Describes one view in a question-editing layout: whether it is a label or a question, its text
 * and name, its grid cell (row, column, span), its x/y position, a tag and whether it may be
 * edited. Unlike the other models here it is not Serializable, and its fields are public, so they
 * can be changed directly even though only getters are given.
 */
package com.alveto.omrevaluator.templateui.models;

public class QueEditDataModel {
    public ViewType type;
    public String text;
    public String name;
    public int row;
    public int column;
    public int span;
    public double x;
    public double y;
    public String tag;
    public boolean editable;

    public enum ViewType {
        LABEL, QUESTION
    }

    /**
     * Note that editable comes before tag in the parameter list.
     */
    public QueEditDataModel(ViewType type, String text, String name, int row, int column, int span, double x, double y, boolean editable, String tag) {
        this.type = type;
        this.text = text;
        this.name = name;
        this.row = row;
        this.column = column;
        this.span = span;
        this.x = x;
        this.y = y;
        this.tag = tag;
        this.editable = editable;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getTag() {
        return tag;
    }

    public int getRow() {
        return row;
    }

    public int getSpan() {
        return span;
    }

    public String getName() {
        return name;
    }

    public int getColumn() {
        return column;
    }

    public String getText() {
        return text;
    }

    public ViewType getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }
}
