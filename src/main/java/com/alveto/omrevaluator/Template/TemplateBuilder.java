/*
 * Lays out an answer-sheet template on a grid of columns (x) and rows (y). build tries ever larger
 * grid sizes through tryBuild, which resets the layout state and walks one cursor through the
 * exam-set block, the roll block and each subject, section and question. Every add method takes
 * the cursor, records labels or answer options at cursor positions tagged with the current page
 * index, and returns the advanced cursor. nextRow wraps the cursor to the next row. When the rows
 * run out it either throws TemplateSizeTooSmallException, which turns the attempt into a null
 * result, or in paging mode opens a new page. Placements also widen per-row entries through
 * updateColumnWidth.
 */
package com.alveto.omrevaluator.Template;

import java.util.ArrayList;

import unnamed.BitmapScaler;
import unnamed.TemplateSizeLimits;

public class TemplateBuilder {

    /**
     * SUBJECT_IN_COLUMN makes addSubject break to a new row before every subject whose cursor is
     * not at column 0; DEFAULT lets a subject follow on the same row when its width fits.
     */
    public enum BuildType {DEFAULT, SUBJECT_IN_COLUMN}

    /**
     * These lists and the counters below are per-attempt state that tryBuild recreates or resets,
     * so each grid size starts empty; the lists stay null until the first tryBuild call.
     */
    public ArrayList<PageLayout> pageLayouts;
    public ArrayList<AnswerOption> answerOptions;
    public ArrayList<SheetLabel> sheetLabels;
    public TemplateParams2 params;
    /**
     * Size of the current attempt, copied from the tried point: rowCount bounds the cursor's
     * 1-based y and columnCount bounds its x.
     */
    public int rowCount;
    public int columnCount;
    public BuildType buildType;
    /**
     * Handed to every template together with two thirds of it (30 gives 20); this class never
     * reassigns it.
     */
    public int pageHeight = 30;
    /**
     * Last question number given out; nextQuestionNo pre-increments it, so numbering starts at 1
     * and runs on across all subjects of one attempt.
     */
    public int questionCounter = 0;
    /**
     * Index into pageLayouts of the page being filled; it is stamped on each label and option, and
     * updateColumnWidth uses it to pick the page.
     */
    public int pageIndex = 0;
    /**
     * Kept apart from answerOptions and left null unless more than one exam set is requested.
     */
    public AnswerOption examSetOption;

    public TemplateBuilder(BuildType buildType, TemplateParams2 params) {
        this.buildType = buildType;
        this.params = params;
    }

    /**
     * Appends a page with one width entry per row, each starting at 8, which updateColumnWidth can
     * only raise. It needs pageLayouts to exist and must run before pageIndex moves to the new
     * page.
     */
    public final void addPage() {
        int[] columnWidthInBubble = new int[rowCount];
        for (int i = 0; i < columnWidthInBubble.length; i++) {
            columnWidthInBubble[i] = 8;
        }
        pageLayouts.add(new PageLayout(columnCount, rowCount, columnWidthInBubble));
    }

    /**
     * Tries grids from the minimum size upward, growing by nextPosition, and returns the first one
     * that holds everything on one page. Once the next size passes either maximum, it falls back
     * to the maximum grid with paging enabled, and throws when even that does not fit.
     */
    public SheetTemplate2 build(TemplateSizeLimits constraints) throws TemplateSizeTooSmallException {
        SheetTemplate2 retVal;
        // x holds columns and y holds rows, both for grid sizes and for the cursor.
        Point2Integer p = new Point2Integer(constraints.minColumns, constraints.minRows);
        // tryBuild returns null instead of throwing, so each failure simply moves on to the next
        // size from nextPosition.
        while ((retVal = tryBuild(p, false)) == null) {
            p = nextPosition(p);
            if (p.y > constraints.maxRows || p.x > constraints.maxColumns) {
                // beyond the limits: one attempt at the largest size, spreading over several pages
                retVal = tryBuild(new Point2Integer(constraints.maxColumns, constraints.maxRows), true);
                if (retVal == null)
                    throw new TemplateSizeTooSmallException();
                return retVal;
            }
        }
        return retVal;
    }


    public SheetTemplate2 tryBuild(Point2Integer p, boolean paginate) {
        examSetOption = null;
        answerOptions = new ArrayList<>();
        sheetLabels = new ArrayList<>();
        pageLayouts = new ArrayList<>();
        pageIndex = 0;
        rowCount = p.y;

        columnCount = p.x;
        addPage();

        // Rows are numbered from 1 (updateColumnWidth subtracts 1 to index the page array) and
        // columns from 0.
        Point2Integer cursor = new Point2Integer(0, 1);
        questionCounter = 0;
        try {
            // Only unpaged attempts are checked against the estimate first; in paging mode,
            // content that overflows goes onto new pages instead.
            if (!paginate)
                checkSize(p);

            // The exam-set block appears only for two or more sets, and the roll digit count,
            // passed in as the label count, sets how its sets are grouped.
            if (params.getExamSets() > 1)
                cursor = addExamSetBlock(cursor, params.getRollDigits(), params.getExamSets());
            cursor = addRollBlock(cursor, params.getRollDigits());

            for (int subIndex = 0; subIndex < params.getSubjects().length; subIndex++) {
                cursor = addSubject(params.getSubjects()[subIndex], cursor, subIndex, paginate);
            }

            // Integer division: the default height of 30 gives 20.
            return new SheetTemplate2(
                    toPageArray(pageLayouts)
                    , pageHeight
                    , pageHeight * 2 / 3
                    , examSetOption
                    , answerOptions
                    , sheetLabels
                    , params);

        } catch (TemplateSizeTooSmallException e) {
            // Every size failure, whether from checkSize, nextRow or addRollBlock, ends here as
            // null so that build can try the next grid.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rejects a grid when the estimated cell count, less a slack of 5, exceeds rows times columns.
     * An estimate of 105 on a 10 by 10 grid gives 100, which is not above 100, so it passes, while
     * 106 throws.
     */
    public final boolean checkSize(Point2Integer p) throws TemplateSizeTooSmallException {
        if (estimateTotalSize(params) - 5 > p.y * p.x)
            throw new TemplateSizeTooSmallException();
        return true;
    }

    /**
     * Free columns right of the cursor; zero or less means the row is full.
     */
    public final int remainingWidth(Point2Integer p) {
        return (columnCount) - p.x;
    }

    /**
     * Minimum number of free columns needed to start a section on the current row; unknown types
     * need none.
     */
    public final int getSectionWidth(Section2 section) {
        switch (section.type) {
            case TRUEORFALSE:
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
                return 3; //text lable, digit, blank
            case MATRIX:
                MatrixOptionPayload matrixOptionPayload = BitmapScaler.getMatrixOptionPayload(section.payload);
                // Without a matrix payload, four primary options are assumed, which gives a width
                // of 6.
                int noOfOption = (matrixOptionPayload == null) ? 4 : matrixOptionPayload.primaryOptions;
                return 2 + noOfOption;
            case DECIMAL:
                DecimalOptionPayload decimalOptionPayload = BitmapScaler.getDecimalOptionPayload(section.payload);
                // A decimal section needs 13 columns, or 14 when a decimal point is allowed.
                return 12 + (decimalOptionPayload.decimalAllowed ? 1 : 0)+1;
            case NUMARICAL:
                return 12;
        }
        return 0;
    }

    /**
     * Reads only index 0, so a subject with an empty sections array fails here with an index
     * error.
     */
    public final int getSubjectWidth(Subject2 subject2) {
        return 1 + getSectionWidth(subject2.getSections()[0]); //blank + first section width
    }

    /**
     * Pre-increment, so the first call of an attempt returns 1.
     */
    public final int nextQuestionNo() {
        return ++questionCounter;
    }

    /**
     * Used by decimal questions: it needs 12 free columns, or 13 with a decimal point, which is
     * exactly what the decimal block then consumes (2 plus a displacement of 10 or 11).
     */
    public final Point2Integer moveIfShortOfSpace(Point2Integer p, boolean isDot, boolean isNewPageAdded) throws TemplateSizeTooSmallException {
        int neededWidth = 12 + (isDot ? 1 : 0);
        if (remainingWidth(p) < neededWidth) {
            p = nextRow(p, isNewPageAdded);
        }
        return p;
    }

    /**
     * Used by choice questions, which take one column each, so it wraps only when no column is
     * left.
     */
    public final Point2Integer moveIfFull(Point2Integer p, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        if (remainingWidth(p) < 1) {
            p = nextRow(p, isNewPagedAdded);
        }
        return p;
    }

    /**
     * Needs one column plus one per primary option (5 without a payload), which matches the 1 plus
     * primary-option advance in addQuestion.
     */
    public final Point2Integer ensureMatrixSpace(Point2Integer p, Section2 section, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        MatrixOptionPayload matrixOptionPayload = BitmapScaler.getMatrixOptionPayload(section.payload);
        int reqiredSpace = (matrixOptionPayload != null) ? 1 + matrixOptionPayload.primaryOptions : 5;
        if (remainingWidth(p) < reqiredSpace) {
            p = nextRow(p, isNewPagedAdded);
        }
        return p;
    }

    /**
     * A numerical block consumes 1 plus 10 columns, hence 11.
     */
    public final Point2Integer ensureNumericalSpace(Point2Integer p, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        int neededWidth = 11;
        if (remainingWidth(p) < neededWidth) {
            p = nextRow(p, isNewPagedAdded);
        }
        return p;
    }

    /**
     * Example: from 10 columns by 2 rows, adding a row gives 10/25 = 0.4, off by a factor of 3.54,
     * while adding five columns gives 15/17 ≈ 0.88, off by 1.60, so it returns 15 by 2. From 30 by
     * 2, the row option is off by 1.18 against 1.46 for columns, so it returns 30 by 3.
     */
    public final Point2Integer nextPosition(Point2Integer point){
        // grow the grid in the direction whose aspect ratio stays closer to the page ratio (297/210)
        double newRowAspectRatio = 1.0*(point.x)/((point.y + 1) * 8.0+1.0);
        double newColumnspectRatio = 1.0*(point.x + 5)/(point.y * 8.0+1.0);

        // Turns each ratio into its deviation factor from the target, always 1 or more, so that
        // too wide and too tall compare on one scale.
        newRowAspectRatio = (newRowAspectRatio > 1.4142857142857144)?newRowAspectRatio/1.4142857142857144:1.4142857142857144/newRowAspectRatio;
        newColumnspectRatio = (newColumnspectRatio > 1.4142857142857144)?newColumnspectRatio/1.4142857142857144:1.4142857142857144/newColumnspectRatio;

        // A tie grows the columns.
        if(newRowAspectRatio < newColumnspectRatio)
            return point.addy(1);
        else
            return point.addx(5);
    }

    /**
     * Copies the list in page order, so array index i is the page that pageIndex value i referred
     * to.
     */
    public final PageLayout[] toPageArray(ArrayList<PageLayout> arrayList) {
        int size = arrayList.size();
        PageLayout[] pageLayouts = new PageLayout[size];
        for (int i = 0; i < size; i++){
            pageLayouts[i] = (arrayList.get(i));
        }
        return pageLayouts;
    }

    /**
     * A rough cell count, not an exact layout: 12 for the header blocks plus each subject's
     * estimate, which checkSize compares with rows times columns.
     */
    public int estimateTotalSize(TemplateParams2 templateParams2) {
        int rowCount = 12;
        Subject2[] subjects = templateParams2.getSubjects();
        for (Subject2 s: subjects) {
            rowCount += estimateSubjectSize(s);
        }
        return rowCount;
    }

    public final int estimateSectionSize(Section2 section) {
        int rowDispliacement;
        switch (section.type) {
            case TRUEORFALSE:
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
                // A choice section of 20 questions estimates 1 + 20 + (4 + 1) = 26 cells.
                rowDispliacement = 1 + section.noOfQue + ((section.noOfQue / 5) + 1);
                break;
            case MATRIX:
                // Five cells per matrix question, plus one for the label.
                rowDispliacement = 1 + section.noOfQue * 5;
                break;
            case NUMARICAL:
                // Numerical questions count in groups of five at 11 cells each, so 7 questions
                // give 1 + 11 × 2 = 23; with 0 questions, Java's truncating division still counts
                // one group.
                rowDispliacement = 1 + 11 * ((section.noOfQue - 1) / 5 + 1);
                break;
            // Decimal and any other type count as a single cell here.
            default:
                rowDispliacement = 1;
        }
        return rowDispliacement;
    }

    /**
     * Two cells per subject on top of its sections.
     */
    public final int estimateSubjectSize(Subject2 subject2) {
        int rowCount = 2;
        Section2[] sections = subject2.getSections();
        for (Section2 s : sections) {
            rowCount += estimateSectionSize(s);
        }
        return rowCount;
    }

    /**
     * Changes the given point in place to column 0 of the next row, so any holder of the same
     * object sees the move.
     */
    public final Point2Integer nextRow(Point2Integer p, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        p.x = 0;
        p.y++;
        // Past the last row, unpaged attempts fail, while paged ones open a page and restart at
        // column 0, row 1 with a new point.
        if (p.y > rowCount) {
            if (!isNewPagedAdded) {
                throw new TemplateSizeTooSmallException();
            } else {
                // addPage has to come before pageIndex++ so that pageLayouts.get(pageIndex) finds
                // the new page.
                addPage();
                pageIndex++;
                p = new Point2Integer(0, 1);
                return p;
            }
        }
        return p;
    }

    /**
     * Places the set label and the exam-set option; it checks no remaining width and records no
     * row width.
     */
    public final Point2Integer addExamSetBlock(Point2Integer p, int lableCount, int maxOption) {
        p = addLabel(SheetLabel.LableType.SET_LABEL, p, null);
        // Sets are grouped at least 5 per group.
        int lableWidth = (lableCount < 5) ? 5 : lableCount;
        examSetOption = new AnswerOption(
                AnswerOption.AnswerOptionType.EXAMSET_BLOCK,
                0,
                p.x + 1,
                p.y,
                maxOption,
                0,
                0,
                0,
                0,
                false,
                null,
                pageIndex
        );
        // Two columns per group of lableWidth sets: with lableWidth 5, 4 sets take 2 columns and 7
        // sets take 4.
        p = p.addx(2 * ((maxOption - 1) / lableWidth + 1));
        return p;
    }

    /**
     * Needs 12 free columns and throws even in paging mode, because it never calls nextRow, so no
     * page break can rescue it.
     */
    public final Point2Integer addRollBlock(Point2Integer p, int lableCount) throws TemplateSizeTooSmallException {
        if (p.x + 12 > columnCount)
            throw new TemplateSizeTooSmallException();
        // The roll label and the ID block share the column after the cursor; the block's width is
        // the digit count.
        int lableWidth = lableCount;
        sheetLabels.add(new SheetLabel(
                SheetLabel.LableType.ROLL_LABEL,
                p.x+1,
                p.y,
                pageIndex,
                null));
        answerOptions.add(new AnswerOption(
                AnswerOption.AnswerOptionType.ID_BLOCK,
                0,
                p.x + 1,
                p.y,
                lableWidth,
                0,
                0,
                0,
                0,
                false,
                null,
                pageIndex
        ));
        // A 6-digit roll number raises this row's entry to 9, while up to 5 digits keep the
        // starting 8.
        updateColumnWidth(p.y, lableWidth, pageIndex);
        return p.addx(12);
    }

    /**
     * The cursor's x marks the last used column, so the label goes at x + 1, and the returned
     * cursor stands on it.
     */
    public final Point2Integer addLabel(SheetLabel.LableType label, Point2Integer p, String lableText) {
        sheetLabels.add(new SheetLabel(
                label,
                p.x + 1,
                p.y,
                pageIndex,
                lableText));
        return p.addx(1);
    }

    /**
     * Places one question and returns the cursor after it. addSection passes the subject index as
     * indexInTemplate and the section index as indexInSubject. The choice types differ only in
     * label type, option type and recorded width.
     */
    public final Point2Integer addQuestion(Section2 section, int indexInSection, Point2Integer p, int indexInTemplate, int indexInSubject, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        switch (section.type) {
            case TRUEORFALSE:
                p = moveIfFull(p, isNewPagedAdded);
                // A choice question gets an option-letters label when it starts a row or the
                // section, or on every fifth question when more than 3 columns remain and the
                // cursor is past column 4.
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_TRUEORFALSE, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.TRUEORFALSE,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                // 3 + 5 = 8 equals the starting entry, so up to five options leave the row as it
                // is, while six, eight and ten options raise it to 9, 11 and 13.
                updateColumnWidth(p.y, 5, pageIndex);
                break;
            case THREEOPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABC, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.THREEOPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 5, pageIndex);
                break;
            case FOUROPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABCD, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.FOUROPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 5, pageIndex);
                break;
            case FIVEOPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABCDE, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.FIVEOPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 5, pageIndex);
                break;
            case SIXOPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABCDEF, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.SIXOPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 6, pageIndex);
                break;
            case EIGHTOPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABCDEFGH, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.EIGHTOPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 8, pageIndex);
                break;
            case TENOPTION:
                p = moveIfFull(p, isNewPagedAdded);
                if (((indexInSection) % 5 == 0 && remainingWidth(p) > 3 && p.x > 4) || p.x == 0 || indexInSection == 0) {
                    p = addLabel(SheetLabel.LableType.OPTION_ABCDEFGHIJ, p, null);
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.TENOPTION,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, 10, pageIndex);
                break;
            // A matrix takes 1 column for the option and then one per primary option (4 without a
            // payload); the secondary options set the row width.
            case MATRIX:
                p = ensureMatrixSpace(p, section, isNewPagedAdded);
                MatrixOptionPayload matrixOptionPayload = BitmapScaler.getMatrixOptionPayload(section.payload);
                int secondaryOptions = 5;
                int noOfColumn = 4;
                if (matrixOptionPayload != null) {
                    noOfColumn = matrixOptionPayload.primaryOptions;
                    secondaryOptions = matrixOptionPayload.secondaryOptions;
                }
                p = p.addx(1);
                answerOptions.add(new AnswerOption(
                        AnswerOption.AnswerOptionType.MATRIX,
                        nextQuestionNo(),
                        p.x,
                        p.y,
                        0,
                        indexInTemplate,
                        indexInSubject,
                        section.positiveMark,
                        section.negetiveMark,
                        section.partialAllowed,
                        section.payload,
                        pageIndex
                ));
                updateColumnWidth(p.y, secondaryOptions, pageIndex);
                p = p.addx(noOfColumn);
                break;
            // Single-digit numericals without negatives, or without a payload, share one block per
            // five questions; all others get a block each.
            case NUMARICAL:
                NumericalOptionPayload numericalOptionPayload = BitmapScaler.getNumericalOptionPayload(section.payload);
                if (numericalOptionPayload == null || !(numericalOptionPayload.hasNegetive || numericalOptionPayload.digits > 1)) {
                    if (indexInSection % 5 == 0) {
                        p = ensureNumericalSpace(p, isNewPagedAdded);
                        // First of a group of five: the option sits at the block start with
                        // sub-index 0, and the cursor then jumps 10 columns past it.
                        p = p.addx(1);
                        answerOptions.add(new AnswerOption(
                                AnswerOption.AnswerOptionType.NUMARICAL,
                                nextQuestionNo(),
                                p.x,
                                p.y,
                                indexInSection % 5,
                                indexInTemplate,
                                indexInSubject,
                                section.positiveMark,
                                section.negetiveMark,
                                section.partialAllowed,
                                section.payload,
                                pageIndex
                        ));
                        updateColumnWidth(p.y, 5, pageIndex);
                        p = p.addx(10);
                        return p;
                    } else {
                        // Later members reuse the block start: with the group's first at column 3,
                        // the cursor stands at 13, so 13 - 10 gives 3 again, with sub-index 1 to
                        // 4. This requires that the cursor does not move between questions of a
                        // group.
                        answerOptions.add(new AnswerOption(
                                AnswerOption.AnswerOptionType.NUMARICAL,
                                nextQuestionNo(),
                                p.x - 10,
                                p.y,
                                indexInSection % 5,
                                indexInTemplate,
                                indexInSubject,
                                section.positiveMark,
                                section.negetiveMark,
                                section.partialAllowed,
                                section.payload,
                                pageIndex
                        ));
                        updateColumnWidth(p.y, 5, pageIndex);
                        return p;
                    }
                } else {
                    p = ensureNumericalSpace(p, isNewPagedAdded);
                    p = p.addx(1);
                    secondaryOptions = numericalOptionPayload.digits;
                    // The recorded width is the digit count, but never below 5.
                    secondaryOptions = (secondaryOptions > 5) ? secondaryOptions : 5;
                    answerOptions.add(new AnswerOption(
                            AnswerOption.AnswerOptionType.NUMARICAL,
                            nextQuestionNo(),
                            p.x,
                            p.y,
                            0,
                            indexInTemplate,
                            indexInSubject,
                            section.positiveMark,
                            section.negetiveMark,
                            section.partialAllowed,
                            section.payload,
                            pageIndex
                    ));
                    updateColumnWidth(p.y, secondaryOptions, pageIndex);
                    p = p.addx(10);
                }
                break;
            case DECIMAL:
                DecimalOptionPayload decimalOptionPayload = BitmapScaler.getDecimalOptionPayload(section.payload);
                // The displacement is 10 columns, or 11 with a decimal point.
                int displacement = 10 + (decimalOptionPayload.decimalAllowed ? 1 : 0);
                // Decimals of up to two digits pair up: each odd-indexed question reuses the block
                // placed by the question before it, at the cursor minus the displacement, with
                // sub-index 1.
                if (decimalOptionPayload.digits <= 2 && indexInSection % 2 != 0) {
                    answerOptions.add(new AnswerOption(
                            AnswerOption.AnswerOptionType.DECIMAL,
                            nextQuestionNo(),
                            p.x - displacement,
                            p.y,
                            indexInSection % 2,
                            indexInTemplate,
                            indexInSubject,
                            section.positiveMark,
                            section.negetiveMark,
                            section.partialAllowed,
                            section.payload,
                            pageIndex
                    ));
                    updateColumnWidth(p.y, 6, pageIndex);
                    return p;
                } else {
                    p = moveIfShortOfSpace(p, decimalOptionPayload.decimalAllowed, isNewPagedAdded);
                    // Two columns before the option and the displacement after it use up the 12 or
                    // 13 columns just checked.
                    p = p.addx(2);
                    secondaryOptions = decimalOptionPayload.digits;
                    secondaryOptions = (secondaryOptions > 5) ? secondaryOptions : 5;
                    answerOptions.add(new AnswerOption(
                            AnswerOption.AnswerOptionType.DECIMAL,
                            nextQuestionNo(),
                            p.x,
                            p.y,
                            0,
                            indexInTemplate,
                            indexInSubject,
                            section.positiveMark,
                            section.negetiveMark,
                            section.partialAllowed,
                            section.payload,
                            pageIndex
                    ));
                    updateColumnWidth(p.y, secondaryOptions, pageIndex);
                    p = p.addx(displacement);
                }
                break;
        }
        return p;
    }

    /**
     * Wraps first if the section's minimum width does not fit, then spends one column on the
     * section name label before placing the questions in order.
     */
    public final Point2Integer addSection(Section2 section, Point2Integer p, int subIndex, int secIndex, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        int secWidth = getSectionWidth(section);
        if (remainingWidth(p) < secWidth) {
            p = nextRow(p, isNewPagedAdded);
        }
        p = addLabel(SheetLabel.LableType.TEXT, p, section.name);
        for (int i = 0; i < section.noOfQue; i++) {
            p = (addQuestion(section, i, p, subIndex, secIndex, isNewPagedAdded));
        }
        return p;
    }

    /**
     * Returns the cursor after the subject's last question, and the next subject continues from
     * there.
     */
    public final Point2Integer addSubject(Subject2 subject, Point2Integer p, int indexInTemplate, boolean isNewPagedAdded) throws TemplateSizeTooSmallException {
        if (buildType == BuildType.SUBJECT_IN_COLUMN) {
            if (p.x != 0) {
                p = nextRow(p, isNewPagedAdded);
            }
        }
        // Checking the label column plus the first section's minimum means addSection will not
        // wrap again, so the subject label and the first section start on the same row.
        int subjectWidth = getSubjectWidth(subject);
        if (remainingWidth(p) < subjectWidth) {
            p = nextRow(p, isNewPagedAdded);
        }
        p = addLabel(SheetLabel.LableType.TEXT, p, subject.getSubName());
        for (int secIndex = 0; secIndex < subject.getSections().length; secIndex++) {
            p = addSection(subject.getSections()[secIndex], p, indexInTemplate, secIndex, isNewPagedAdded);
        }
        return p;
    }

    /**
     * Raises, never lowers, the entry for 1-based row y on the given page to 3 plus the item
     * width; y must lie between 1 and rowCount.
     */
    public final void updateColumnWidth(int y, int width, int pageIndex) {
        int columnWidth[] = pageLayouts.get(pageIndex).getColumnWidthInBubbles();
        if (columnWidth[y - 1] < 3 + width) {
            columnWidth[y - 1] = 3 + width;
        }
    }
}
