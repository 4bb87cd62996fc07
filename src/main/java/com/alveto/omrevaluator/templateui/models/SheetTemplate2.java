/*
 * Gathers what describes one answer-sheet template: page layouts, marker width, answer options,
 * labels, template parameters, answer keys, grade levels, profiles and invalid-question settings.
 * The constructor fixes layout and parameter data and derives per-subject section counts, while
 * keys, grades, profiles, ranking and invalid questions arrive later through setters. Layout
 * getters first call updatePagelayout, so a template with only the public rows, columns and
 * columnWidthInBubbles still gets a one-entry pageLayouts array, and pixel sizes are then computed
 * from the chosen layout and pixelsInUnit.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ResultCalculator;

public class SheetTemplate2 implements Serializable {

    public int templatePixelWidth;
    public int templatePixelHeight;
    private String name = "";
    /**
     * A new template starts at version 4 with an empty name until the setters overwrite them.
     */
    private int templateVersion = 4;
    private PageLayout[] pageLayouts;
    private int markerWidth;
    private ArrayList<AnswerOption> answerOptions;
    private TemplateParams2 templateParams;
    private AnswerSetKey[] answerKeys;
    private GradeLevel[] gradeLevels;
    private HeaderProfile headerProfile;
    private LabelProfile labelProfile;
    private ArrayList<SheetLabel> sheetLabels;
    /**
     * One entry per subject index giving that subject's section count; filled once in the
     * constructor and not refreshed by setTemplateParams.
     */
    private int[] sectionsInSubject;
    private AnswerOption examSetOption;
    private int pixelsInUnit;
    private String rankingMethod;
    private String invalidQueMarks;
    private int[] invalidQuestions;
    private InvalidQuestionSet[] invalidQuestionSets;

    public int columns;
    public int rows;

    public int[] columnWidthInBubbles;

    public SheetTemplate2(PageLayout[] pageLayouts, int pixelsInUnit, int markerWidth, AnswerOption examSetOption, ArrayList<AnswerOption> answerOptions, ArrayList<SheetLabel> sheetLabels, TemplateParams2 templateParams) {
        this.pageLayouts = pageLayouts;
        this.pixelsInUnit = pixelsInUnit;
        this.markerWidth = markerWidth;
        this.answerOptions = answerOptions;
        this.sheetLabels = sheetLabels;
        this.templateParams = templateParams;
        // A null templateParams, or a subject whose sections are null, throws NullPointerException
        // here.
        this.sectionsInSubject = getSectionsArrayFromTemplateParams(templateParams);
        this.examSetOption = examSetOption;
    }

    /**
     * For example, subjects with 3, 2 and 1 sections give {3, 2, 1}, and no subjects give an empty
     * array.
     */
    private int[] getSectionsArrayFromTemplateParams(TemplateParams2 templateParams2) {
        int totalSubjects = templateParams2.getSubjects().length;
        int[] sectionsInSubjects = new int[totalSubjects];
        for (int i = 0; i < totalSubjects; i++) {
            sectionsInSubjects[i] = templateParams2.getSubjects()[i].getSections().length;
        }
        return sectionsInSubjects;
    }

    // Older templates store a single layout in rows/columns/columnWidthInBubbles
    private void updatePagelayout() {
        // A layout already set by the constructor or setPageLayouts is never replaced, and the one
        // built here is kept, so later calls skip this.
        if (pageLayouts == null) {
            pageLayouts = new PageLayout[1];
            pageLayouts[0] = new PageLayout(rows, columns, columnWidthInBubbles);
        }
    }

    public AnswerSetKey[] getAnswerKeys() {
        return answerKeys;
    }

    public ArrayList<AnswerOption> getAnswerOptions() {
        return answerOptions;
    }

    /**
     * layout indexes pageLayouts, so it must run from 0 to the layout count minus one; after the
     * legacy fallback only index 0 exists.
     */
    public int[] getColumnWidthInBubbles(int layout) {
        updatePagelayout();
        return pageLayouts[layout].getColumnWidthInBubbles();
    }

    public int getColumns(int layout) {
        updatePagelayout();
        return pageLayouts[layout].getColumns();
    }


    public AnswerOption getExamSetOption() {
        return examSetOption;
    }

    public GradeLevel[] getGradeLevels() {
        return gradeLevels;
    }

    public HeaderProfile getHeaderProfile() {
        return headerProfile;
    }

    public String getInvalidQueMarks() {
        return invalidQueMarks;
    }

    public InvalidQuestionSet[] getInvalidQuestionSets() {
        return invalidQuestionSets;
    }

    public int[] getInvalidQuestions() {
        return invalidQuestions;
    }

    public LabelProfile getLabelProfile() {
        // Creates a default LabelProfile on first request and stores it, so later calls return
        // that same instance until setLabelProfile replaces it.
        if (labelProfile == null) {
            labelProfile = new LabelProfile();
        } else {
            return labelProfile;
        }
        return labelProfile;
    }

    public int getMarkerWidth() {
        return markerWidth;
    }

    public String getName() {
        return name;
    }

    public PageLayout[] getPageLayouts() {
        updatePagelayout();
        return pageLayouts;
    }

    public int getPixelsInUnit() {
        return pixelsInUnit;
    }

    public String getRankingMethod() {
        return rankingMethod;
    }

    public int getRows(int layout) {
        updatePagelayout();
        return pageLayouts[layout].getRows();
    }

    public int[] getSectionsInSubject() {
        return sectionsInSubject;
    }

    public ArrayList<SheetLabel> getSheetLabels() {
        return sheetLabels;
    }

    public TemplateParams2 getTemplateParams() {
        return templateParams;
    }

    public int getTemplatePixelHeight(int layout) {
        updatePagelayout();
        // Height is the layout's row count times pixelsInUnit; for example, 30 rows at 20 pixels
        // per unit give 600.
        return pageLayouts[layout].getRows() * pixelsInUnit;
    }

    public int getTemplatePixelWidth(int layout) {
        updatePagelayout();
        // Width adds one unit to ResultCalculator.sumInts of the layout's column widths, then
        // scales by pixelsInUnit; if that call returns 14 and pixelsInUnit is 20, the width is (14
        // + 1) * 20 = 300.
        return (ResultCalculator.sumInts(pageLayouts[layout].getColumnWidthInBubbles()) + 1) * pixelsInUnit;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public void setAnswerKeys(AnswerSetKey[] answerKeys) {
        this.answerKeys = answerKeys;
    }

    public void setGradeLevels(GradeLevel[] gradeLevels) {
        this.gradeLevels = gradeLevels;
    }

    public void setHeaderProfile(HeaderProfile headerProfile) {
        this.headerProfile = headerProfile;
    }

    public void setInvalidQueMarks(String invalidQueMarks) {
        this.invalidQueMarks = invalidQueMarks;
    }

    public void setInvalidQuestionSets(InvalidQuestionSet[] invalidQuestionSets) {
        this.invalidQuestionSets = invalidQuestionSets;
    }

    public void setInvalidQuestions(int[] invalidQuestions) {
        this.invalidQuestions = invalidQuestions;
    }

    public void setLabelProfile(LabelProfile labelProfile) {
        this.labelProfile = labelProfile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageLayouts(PageLayout[] pageLayouts) {
        this.pageLayouts = pageLayouts;
    }

    public void setRankingMethod(String rankingMethod) {
        this.rankingMethod = rankingMethod;
    }

    public void setTemplateParams(TemplateParams2 templateParams) {
        this.templateParams = templateParams;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }
}
