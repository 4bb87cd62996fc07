/*
 * Holds everything that describes one answer-sheet template: answer options, sheet labels, subject
 * parameters, page layouts, answer keys, invalid-question settings, grade levels, and label and
 * header profiles. The constructor stores the layout and parameters and works out the per-subject
 * section counts once. Every page-layout accessor first calls updatePagelayout. When pageLayouts
 * is null, it builds one layout from the public rows, columns and columnWidthInBubbles fields, so
 * page 0 still answers. getLabelProfile likewise creates a default profile on first use, and pixel
 * sizes are layout sizes times pixelsInUnit.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.MarksCalculator;

public class SheetTemplate2 implements Serializable {

    /**
     * Starting version for templates built in code; setTemplateVersion overwrites it.
     */
    private int templateVersion = 4;
    private ArrayList<AnswerOption> answerOptions;
    private ArrayList<SheetLabel> sheetLabels;
    private TemplateParams2 templateParams;
    private int[] sectionsInSubject;
    private String name = "";
    private String rankingMethod;
    private PageLayout[] pageLayouts;
    /**
     * Read only when pageLayouts is null, to build the single fallback layout.
     */
    public int rows;
    public int columns;
    public int[] columnWidthInBubbles;
    private int pixelsInUnit;
    private int markerWidth;
    public int templatePixelWidth;
    public int templatePixelHeight;
    private AnswerSetKey[] answerKeys;
    private AnswerOption examSetOption;

    private InvalidQuestionSet[] invalidQuestionSets;
    private int[] invalidQuestions;
    private String invalidQueMarks;
    private GradeLevel[] gradeLevels;
    private LabelProfile labelProfile;
    private HeaderProfile headerProfile;

    public SheetTemplate2(PageLayout[] pageLayouts, int pixelsInUnit, int markerWidth, AnswerOption examSetOptions, ArrayList<AnswerOption> answerOptions, ArrayList<SheetLabel> sheetLabels, TemplateParams2 templateParams) {

        this.pageLayouts = pageLayouts;
        this.pixelsInUnit = pixelsInUnit;
        this.markerWidth = markerWidth;
        this.answerOptions = answerOptions;
        this.sheetLabels = sheetLabels;
        this.templateParams = templateParams;
        // Computed once here from templateParams; setTemplateParams does not recompute it, so the
        // counts can go stale.
        this.sectionsInSubject = getSectionsArrayFromTemplateParams(templateParams);
        this.examSetOption = examSetOptions;
    }

    private int[] getSectionsArrayFromTemplateParams(TemplateParams2 templateParams){
        // One entry per subject with its section count: subjects with 2, 1 and 4 sections give {2,
        // 1, 4}. templateParams, its subjects and each sections array must be non-null.
        int[] sectionInSubjects = new int[templateParams.getSubjects().length];
        for (int index = 0; index < templateParams.getSubjects().length; index++) {
            sectionInSubjects[index] = templateParams.getSubjects()[index].getSections().length;
        }
        return sectionInSubjects;
    }

    // older templates carry a single page layout in rows/columns fields
    private void updatePagelayout(){
        // Runs only while pageLayouts is null. Once the layout exists, later changes to rows,
        // columns or columnWidthInBubbles no longer reach it.
        if(pageLayouts == null){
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
     * pageIndex must be below the number of layouts; with the fallback layout only 0 is valid.
     */
    public int[] getColumnWidthInBubbles(int pageIndex) {
        updatePagelayout();
        return pageLayouts[pageIndex].getColumnWidthInBubbles();
    }

    public int getColumns(int pageIndex) {
        updatePagelayout();
        return pageLayouts[pageIndex].getColumns();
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

    public  int[] getInvalidQuestions() {
        return invalidQuestions;
    }

    public LabelProfile getLabelProfile() {
        // The default is stored, so later calls return and edit the same instance.
        if(labelProfile == null)
            labelProfile = new LabelProfile();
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

    public int getRows(int pageIndex) {
        updatePagelayout();
        return pageLayouts[pageIndex].getRows();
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

    public int getTemplatePixelHeight(int pageIndex) {
        updatePagelayout();
        // Height is the page's row count times pixelsInUnit: 40 rows at 20 pixels give 800.
        return pageLayouts[pageIndex].getRows() * pixelsInUnit;
    }

    public int getTemplatePixelWidth(int pageIndex) {
        updatePagelayout();
        // Width is one unit more than MarksCalculator.sum of the page's column widths, times
        // pixelsInUnit: a sum of 15 at 20 pixels gives (15 + 1) * 20 = 320.
        return (MarksCalculator.sum( pageLayouts[pageIndex].getColumnWidthInBubbles()) + 1)* pixelsInUnit;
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

    /**
     * Passing null makes the next layout accessor rebuild a single layout from rows, columns and
     * columnWidthInBubbles.
     */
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
