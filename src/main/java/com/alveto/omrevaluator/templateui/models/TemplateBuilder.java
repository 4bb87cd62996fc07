/*
 * Lays out an answer-sheet template on a grid that is `pageWidth` cells wide (x) and `pageRows`
 * levels high (y). It places the optional exam set block, the roll block, then every subject's
 * sections and questions in order, with each placement helper taking a cursor and returning the
 * next one. `buildTemplate` calls `buildSheet` at growing sizes from `nextCandidateSize` until a
 * hard build fits; past the limits it falls back to a soft build that opens extra pages instead of
 * failing. `buildSheet` resets all per-build fields before placing anything, so builds on one
 * instance must not overlap. A `TemplateSizeTooSmallException` from any helper makes `buildSheet`
 * return null.
 */
package com.alveto.omrevaluator.templateui.models;

import java.util.ArrayList;

import unnamed.BitmapScaler;
import unnamed.LayoutConfig;

public class TemplateBuilder {

    /**
     * Input definition read by `buildSheet`, `checkSize` and `requiredSize`.
     */
    public TemplateParams2 params;
    public BuildType buildType;
    /**
     * Passed to `SheetTemplate2` together with two thirds of itself, which is 20 with integer
     * division.
     */
    public int bubbleSize =30;
    /**
     * Running counter reset by `buildSheet`, so numbering runs across all subjects and sections,
     * subjective ones included.
     */
    public int questionNumber=0;

    /**
     * Levels per page; the cursor's y runs from 1 to this value and `newLine` breaks past it.
     */
    public int pageRows;
    /**
     * Cells per level; `remainingWidth` measures the free space against it.
     */
    public int pageWidth;
    /**
     * Set only when there is more than one exam set, and kept apart from `answerOptions`.
     */
    public AnswerOption examSetOption;
    public ArrayList answerOptions;
    public ArrayList sheetLabels;
    public ArrayList pageLayouts;
    /**
     * Index into `pageLayouts` of the page being filled; every label and option records it.
     */
    public int pageIndex=0;

    public TemplateBuilder(BuildType buildType, TemplateParams2 params){
        this.buildType=buildType;
        this.params = params;
    }

    /**
     * With `SUBJECT_IN_COLUMN`, `addSubject` starts each subject at x=0 on a level of its own.
     */
    public enum BuildType {DEFAULT, SUBJECT_IN_COLUMN}

    public SheetTemplate2 buildTemplate(LayoutConfig layoutConfig) {
        // The x value, taken from `currentRowLimit`, becomes the page width, and the y value, from
        // `currentColumnCount`, becomes the level count.
        Point2Integer startSize = new Point2Integer(layoutConfig.currentRowLimit, layoutConfig.currentColumnCount);
        SheetTemplate2 sheetTemplate = buildSheet(startSize, false);
        // A null result means the hard build did not fit, so the size is grown and the build
        // retried.
        while(sheetTemplate==null){
            startSize = nextCandidateSize(startSize);

            // Once either dimension passes its maximum, a soft build at the maximum size is
            // returned as is; it is still null if that build throws.
            if(startSize.y>layoutConfig.columnCount || startSize.x>layoutConfig.rowLimit){
                return buildSheet(new Point2Integer(layoutConfig.rowLimit,layoutConfig.columnCount),true);
            }else {
                sheetTemplate = buildSheet(startSize, false);
            }
        }
        return sheetTemplate;
    }

    /**
     * Builds one template at the given size. A hard build fails on the first overflow, while a
     * soft build adds pages when levels run out.
     */
    public SheetTemplate2 buildSheet(Point2Integer startSize, boolean softBuild) {
        examSetOption=null;
        answerOptions = new ArrayList();
        sheetLabels = new ArrayList();
        pageLayouts = new ArrayList();
        pageIndex =0;
        // Must come before `addPageLayout`, which sizes its width array from `pageRows`.
        pageRows =startSize.y;
        pageWidth=startSize.x;
        addPageLayout();
        // Levels are 1-based because `updateColumnWidth` indexes `level - 1`.
        Point2Integer pos = new Point2Integer(0,1);
        questionNumber=0;
        try {
            // Soft builds skip the area check because they may spread over several pages.
            if(!softBuild){ // check only hard build
                checkSize(startSize);
            }
            if (params.getExamSets() > 1) {
                pos = addExamSetBlock(pos, params.getRollDigits(), params.getExamSets());
            }

            pos = addRollBlock(pos, params.getRollDigits());

            for (int i = 0; i < params.getSubjects().length; i++) {
                pos = addSubject(params.getSubjects()[i], pos, i, softBuild);
            }

        }catch (TemplateSizeTooSmallException e){
            e.printStackTrace();
            return null;
        }

        return new SheetTemplate2(toPageLayoutArray(pageLayouts), bubbleSize,(bubbleSize*2/3),
                examSetOption, answerOptions, sheetLabels, params);
    }

    /**
     * Quick area check before any placement, with a slack of 5 cells. For example, a required size
     * of 100 on a 10 x 9 grid gives 95 > 90 and throws.
     */
    public final boolean checkSize(Point2Integer startSize) throws TemplateSizeTooSmallException {
        int requiredSize = requiredSize(params);
        pageRows = startSize.y;
        pageWidth = startSize.x;
        if((requiredSize-5) >startSize.x*startSize.y){
            throw new TemplateSizeTooSmallException();
        }
        return true;
    }

    public final int remainingWidth(Point2Integer pos){
        return pageWidth -pos.x;
    }

    /**
     * Free cells a section needs before it may start on the current level. Choice types need 3; a
     * matrix with 4 primary options needs 6, the same as the fallback. Subjective sections need 0,
     * so they never force a line break.
     */
    public final int sectionColumns(Section2 section){
        switch (section.type) {
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
            case THREEOPTION:
            case FIVEOPTION:
            case FOUROPTION:
            case TRUEORFALSE:
                return 3;
            case MATRIX:
                MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(section.payload);
                if(payload!=null){
                    return 2+payload.primaryOptions;
                }else{
                    return 6;
                }

            case NUMARICAL:
                return 12;
            case DECIMAL:
                DecimalOptionPayload decimalPayload = BitmapScaler.parseDecimalPayload(section.payload);
                if(decimalPayload.decimalAllowed){
                    return 14;
                }else {
                    return 13;
                }
            case SUBJECTIVE:
            default:
                break;
        }
        return 0;
    }

    /**
     * One extra cell for the subject label, which comes before the first section.
     */
    public final int subjectColumns(Subject2 subject2){
        return sectionColumns(subject2.getSections()[0])+1;
    }

    /**
     * Pre-increments, so the first question of a build is number 1.
     */
    public final int nextQuestionNumber(){
        questionNumber+=1;
        return questionNumber;
    }

    /**
     * A decimal block takes 2 leading cells plus 10, or 11 with a decimal point, matching the
     * advances in `addQuestion`.
     */
    public final Point2Integer ensureWideSpace(Point2Integer pos, boolean useDecimal, boolean softBuild) throws TemplateSizeTooSmallException {
        int space=12;
        if(useDecimal){
            space=13;
        }
        if(remainingWidth(pos)<space){
            return newLine(pos,softBuild);
        }else {
            return pos;
        }
    }

    /**
     * Breaks the line only when not even one cell is left.
     */
    public final Point2Integer ensureSpace(Point2Integer pos, boolean softBuild) throws TemplateSizeTooSmallException {
        if(remainingWidth(pos)<1){
            return newLine(pos,softBuild);
        }else {
            return pos;
        }
    }

    /**
     * Reserves 1 cell of lead plus one per primary option, the same advance `addQuestion` makes.
     * The fallback of 5 matches its default of 4 primary options.
     */
    public final Point2Integer ensureMatrixSpace(Point2Integer pos, Section2 section, boolean softBuild) throws TemplateSizeTooSmallException {
        MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(section.payload);
        int size;
        if(payload!=null){
            size=1+payload.primaryOptions;
        }else{
            size=5;
        }
        if(remainingWidth(pos)<size){
            return newLine(pos,softBuild);
        }else {
            return pos;
        }
    }

    /**
     * 11 cells are 1 of lead plus the 10-cell block that `addQuestion` advances past.
     */
    public final Point2Integer ensureNumericSpace(Point2Integer pos, boolean softBuild) throws TemplateSizeTooSmallException {
        int space=11;

        if(remainingWidth(pos)<space){
            return newLine(pos,softBuild);
        }else {
            return pos;
        }
    }

    /**
     * Grows the grid by 1 level or by 5 cells, whichever gives an x/(y*8+1) ratio closer to the
     * target, where 8 is the default level width. For (20,2) the ratios are 20/25=0.8 and
     * 25/17≈1.47, so x grows to 25. For (40,2) they are 1.6 and ≈2.65, so y grows to 3.
     */
    public final Point2Integer nextCandidateSize(Point2Integer currentSize) {
        double nextAr1 = (1.0*currentSize.x)/((currentSize.y+1)*8.0+1.0);
        double nextAr2 = (1.0*(currentSize.x+5))/(currentSize.y*8.0+1.0);
        double nextVariance1;
        double nextVariance2;
        double idealAspectRatio = 1.4142857142857144;

        // Divides the larger value by the smaller, so this distance is at least 1 whichever side
        // of the target the ratio falls on.
        nextVariance1 = (nextAr1>idealAspectRatio)?nextAr1/idealAspectRatio:idealAspectRatio/nextAr1;
        nextVariance2 = (nextAr2>idealAspectRatio)?nextAr2/idealAspectRatio:idealAspectRatio/nextAr2;
        if(nextVariance1<nextVariance2){
            return currentSize.addy(1);
        }else {
            return currentSize.addx(5);
        }
    }

    /**
     * Each page gets one width entry per level, starting at 8 bubbles and raised later by
     * `updateColumnWidth`. Every page uses the current `pageWidth` and `pageRows`.
     */
    public final void addPageLayout() {
        int []columnWidth = new int[pageRows];
        for (int i = 0; i<columnWidth.length; i++){
            columnWidth[i]=8;
        }
        pageLayouts.add(new PageLayout(pageWidth, pageRows,columnWidth));

    }

    /**
     * Copies the raw list into a typed array and casts each element.
     */
    public final PageLayout[] toPageLayoutArray(ArrayList layouts) {
        PageLayout[] layoutArray = new PageLayout[layouts.size()];
        for(int i=0;i<layoutArray.length;i++) {
            layoutArray[i] = (PageLayout) layouts.get(i);
        }
        return layoutArray;
    }

    /**
     * Rough cell estimate used only by `checkSize`; 12 cells are reserved for the exam set and
     * roll blocks.
     */
    public int requiredSize(TemplateParams2 params2) {
        int reqrows=12; // init for exam set and Roll no block
        for(Subject2 subject: params2.getSubjects()){
            reqrows+=subjectRows(subject);
        }
        return reqrows;
    }

    /**
     * Choice sections count a label, one cell per question, one per five questions and one more;
     * 20 questions give 1+4+20+1=26. Numerical sections count 11 per group of five plus 1; 7
     * questions give 2*11+1=23.
     */
    public final int sectionRows(Section2 section){
        switch (section.type){
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
            case TRUEORFALSE:
                return (1+section.noOfQue/5 +section.noOfQue+1);
            case NUMARICAL:
                return ((section.noOfQue-1)/5 +1)*11 + 1;
            case MATRIX:
                return (1 + section.noOfQue * 5);
            case DECIMAL:
            default:
                return 1;
        }
    }

    /**
     * Adds a blank row and a label row to the rows of each section.
     */
    public final int subjectRows(Subject2 subject) {
        int rows=2;// for empty row and suject Label row
        for(Section2 section: subject.getSections()){
            rows+=sectionRows(section);
        }
        return rows;
    }

    /**
     * Moves the given cursor object itself to the start of the next level. On a soft build,
     * running past the last level opens a page; on a hard build it throws.
     */
    public final Point2Integer newLine(Point2Integer pos, boolean softBuild) throws TemplateSizeTooSmallException {
        pos.x =0;
        pos.y+=1;

        if(pos.y> pageRows){
            if(!softBuild){ // dont build new page if its a hard build
                throw new TemplateSizeTooSmallException();
            }
            // The layout is added before `pageIndex` is increased, so the new index always points
            // at an existing layout.
            addPageLayout();
            pageIndex+=1;
            // The caller's old object keeps its y past the page; only the returned cursor is
            // valid.
            return new Point2Integer(0,1);
        }else {
            return pos;
        }
    }

    /**
     * Places the set label, then the set bubble block one cell to its right. The block advances
     * the cursor by two cells per group of sets.
     */
    public final Point2Integer addExamSetBlock(Point2Integer position, int examSetNoDigits, int noOfSets) {
        Point2Integer pos= addLabel(SheetLabel.LableType.SET_LABEL, position, null);

        // The group size is at least 5; `buildSheet` passes the roll digit count here.
        if(examSetNoDigits <5){
            examSetNoDigits=5;
        }
        examSetOption = new AnswerOption(AnswerOption.AnswerOptionType.EXAMSET_BLOCK, 0, pos.x+1, pos.y, noOfSets, 0, 0,0.0,0.0,false, null, pageIndex);
        // For 7 sets in groups of 5, this gives (6/5+1)*2 = 4 cells.
        pos= pos.addx(((noOfSets -1)/examSetNoDigits +1)*2);
        return pos;
    }

    /**
     * Needs 12 free cells; unlike `newLine`, this check throws on soft builds too.
     */
    public final Point2Integer addRollBlock(Point2Integer pos, int rollDigits) throws TemplateSizeTooSmallException {
        if((pos.x)+12> pageWidth){
            throw new TemplateSizeTooSmallException();
        }
        sheetLabels.add(new SheetLabel(SheetLabel.LableType.ROLL_LABEL, pos.x+1, pos.y, pageIndex, null));
        AnswerOption idBlock = new AnswerOption(AnswerOption.AnswerOptionType.ID_BLOCK,0, pos.x+1, pos.y, rollDigits, 0, 0,0.0,0.0,false, null, pageIndex);
        answerOptions.add(idBlock);
        // Widens the current level to at least rollDigits+3 bubbles.
        updateColumnWidth(pos.y, rollDigits, pageIndex);
        pos = pos.addx(12);

        return pos;
    }

    /**
     * The label sits one cell right of the cursor, and the returned cursor points at it.
     */
    public final Point2Integer addLabel(SheetLabel.LableType type, Point2Integer pos, String label){
        sheetLabels.add(new SheetLabel(type, pos.x+1 , pos.y, pageIndex, label));
        return pos.addx(1);
    }

    /**
     * Places question i of a section and returns the cursor at its last used cell. Each case
     * reserves space first, which may break the line or open a page, then records the option with
     * the next question number and widens the level.
     */
    public final Point2Integer addQuestion(Section2 section, int i, Point2Integer pos, int subjectIndex, int sectionIndex, boolean softBuild) throws TemplateSizeTooSmallException {
        Point2Integer optionPos;
        switch (section.type) {
            case TRUEORFALSE:
                pos=ensureSpace(pos,softBuild);
                // `&&` binds tighter than `||`, so a label is added on the first question, at x=0,
                // or every fifth question when more than 3 cells remain and x>4. For example, i=5
                // at x=10 on a 30-wide page gets a label; i=5 at x=3 does not.
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4) || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_TRUEORFALSE, pos, null);
                } else {
                    optionPos = pos;
                }
                // Each choice question occupies the one cell after its label or the previous
                // question.
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.TRUEORFALSE, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                // 5+3 equals the default width of 8, so only six-, eight- and ten-option questions
                // actually widen a level.
                updateColumnWidth(optionPos.y, 5, pageIndex);
                return optionPos;
            case THREEOPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos)>3 && pos.x>4)  || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABC, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.THREEOPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 5, pageIndex);
                return optionPos;
            case FOUROPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4)  || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABCD, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.FOUROPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0,  subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 5, pageIndex);
                return optionPos;
            case FIVEOPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4)|| pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABCDE, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.FIVEOPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 5, pageIndex);
                return optionPos;
            case SIXOPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4)  || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABCDEF, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.SIXOPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 6, pageIndex);
                return optionPos;
            case EIGHTOPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4)  || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABCDEFGH, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.EIGHTOPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0,  subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 8, pageIndex);
                return optionPos;
            case TENOPTION:
                pos=ensureSpace(pos,softBuild);
                if (i % 5 == 0 && (remainingWidth(pos) >3 && pos.x>4)  || pos.x == 0 || i == 0) {
                    optionPos = addLabel(SheetLabel.LableType.OPTION_ABCDEFGHIJ, pos, null);
                } else {
                    optionPos = pos;
                }
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.TENOPTION, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0,  subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, 10, pageIndex);
                return optionPos;
            case MATRIX:
                pos=ensureMatrixSpace(pos,section,softBuild);
                // Used when the payload cannot be parsed; these match the fallbacks in
                // `sectionColumns` and `ensureMatrixSpace`.
                int primaryOptions=4;
                int secondaryOptions=5;
                MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(section.payload);
                if(payload!=null){
                    primaryOptions=payload.primaryOptions;
                    secondaryOptions=payload.secondaryOptions;
                }
                optionPos=pos;
                optionPos=optionPos.addx(1);
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.MATRIX, nextQuestionNumber(), optionPos.x, optionPos.y,
                        0, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                updateColumnWidth(optionPos.y, secondaryOptions, pageIndex);
                // The matrix spans its primary options along x, while its secondary options set
                // the level width.
                return optionPos.addx(primaryOptions);
            case NUMARICAL:
                NumericalOptionPayload numericalOptionPayload = BitmapScaler.parseNumericalPayload(section.payload);
                // Multi-digit or signed answers get a block each: 1 lead cell plus 10 cells, with
                // the width based on at least 5 digits.
                if(numericalOptionPayload!=null && (numericalOptionPayload.hasNegetive || numericalOptionPayload.digits>1)){
                    pos=ensureNumericSpace(pos,softBuild);
                    pos=pos.addx(1);
                    int noDigit=numericalOptionPayload.digits;
                    if(noDigit<=5){noDigit=5;}
                    answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.NUMARICAL, nextQuestionNumber(), pos.x, pos.y,
                            0,  subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                    updateColumnWidth(pos.y, noDigit, pageIndex);
                    pos=pos.addx(10);
                    return pos;
                }else {
                    // Otherwise five questions share one block. Question i%5==0 opens it at x+1
                    // and advances 10 cells; the next four reuse its start via x-10 and pass their
                    // index 1 to 4.
                    int digit = i % 5;
                    if (digit == 0) {
                        pos=ensureNumericSpace(pos,softBuild);
                        pos = pos.addx(1);
                        answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.NUMARICAL, nextQuestionNumber(), pos.x, pos.y,
                                digit, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                        updateColumnWidth(pos.y, 5, pageIndex);
                        pos = pos.addx(10);
                        return pos;
                    } else {
                        answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.NUMARICAL, nextQuestionNumber(), pos.x - 10, pos.y,
                                digit, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                        updateColumnWidth(pos.y, 5, pageIndex);
                        return pos;
                    }
                }
            case DECIMAL:
                DecimalOptionPayload decimalOptionPayload = BitmapScaler.parseDecimalPayload(section.payload);
                // `space` is the block length, 10 cells, or 11 when a decimal point is allowed.
                boolean hasDecimal = decimalOptionPayload.decimalAllowed;
                int space = 10;
                if(hasDecimal){
                    space=11;
                }
                // Answers of up to two digits are paired in one block: column 0 opens it and
                // column 1 reuses its start.
                if(decimalOptionPayload.digits<=2){
                    int column = i  % 2;
                    if(column == 0) {
                        pos=ensureWideSpace(pos, hasDecimal,softBuild);
                        pos = pos.addx(2);
                        int noDigit=decimalOptionPayload.digits;
                        if(noDigit<=5){noDigit=5;}
                        answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.DECIMAL, nextQuestionNumber(), pos.x, pos.y,
                                column, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                        updateColumnWidth(pos.y, noDigit, pageIndex);
                        pos = pos.addx(space);
                        return pos;
                    }else {
                        // For example, with a decimal point, column 0 at x=0 is placed at x=2 and
                        // returns x=13, so column 1 is placed at 13-11=2.
                        answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.DECIMAL, nextQuestionNumber(), pos.x - space, pos.y,
                                column, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                        // Minimum width of 6 means a level of at least 9 bubbles.
                        updateColumnWidth(pos.y, 6, pageIndex);
                        return pos;
                    }
                }else {

                    // Longer answers get a block each and never share.
                    int column = 0;
                    pos=ensureWideSpace(pos, hasDecimal, softBuild);
                    pos = pos.addx(2);
                    int noDigit=decimalOptionPayload.digits;
                    if(noDigit<=5){noDigit=5;}
                    answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.DECIMAL, nextQuestionNumber(), pos.x, pos.y,
                            column, subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                    updateColumnWidth(pos.y, noDigit, pageIndex);
                    pos = pos.addx(space);
                    return pos;
                }
            case SUBJECTIVE:
                // Subjective questions get no grid position: they only take a number and carry
                // their marks, leaving the cursor unchanged.
                answerOptions.add(new AnswerOption(AnswerOption.AnswerOptionType.SUBJECTIVE, nextQuestionNumber(),0, 0,
                        0,  subjectIndex, sectionIndex, section.positiveMark, section.negetiveMark, section.partialAllowed, section.payload, pageIndex));
                return pos;
            default:
                return pos;
        }
    }

    /**
     * Breaks the line if the section's minimum width does not fit. It then places the section
     * label, except for subjective sections, and adds each question in turn.
     */
    public final Point2Integer addSection(Section2 section, Point2Integer pos, int subjectIndex, int sectionIndex, boolean softBuild) throws TemplateSizeTooSmallException {
        int sectionCol =sectionColumns(section);
        if (remainingWidth(pos) <sectionCol) {
            pos = newLine(pos, softBuild);
        }
        Point2Integer qnPos = pos;
        if (section.type != AnswerOption.AnswerOptionType.SUBJECTIVE) {
            qnPos = addLabel(SheetLabel.LableType.TEXT, qnPos, section.name);
        }


        for (int i = 0; i < section.noOfQue; i++) {

            qnPos = addQuestion(section, i, qnPos, subjectIndex, sectionIndex, softBuild);
        }

        return qnPos;
    }

    /**
     * Places the subject label, then every section with its array index as `sectionIndex`. The
     * returned cursor is where the next subject begins.
     */
    public final Point2Integer addSubject(Subject2 subject, Point2Integer pos, int subjectIndex, boolean softBuild) throws TemplateSizeTooSmallException {
        if (buildType == BuildType.SUBJECT_IN_COLUMN) {
            if (pos.x != 0) {
                pos = newLine(pos,softBuild);
            }
        }
        int subjectCol=subjectColumns(subject);
        // Checks space for the label plus the first section's need, so the label is not left alone
        // at a level's end.
        if (remainingWidth(pos) <subjectCol) {
            pos = newLine(pos,softBuild);
        }
        Point2Integer lblPos= addLabel(SheetLabel.LableType.TEXT, pos, subject.getSubName());
        Point2Integer qnPos = lblPos;

        for (int i = 0; i < subject.getSections().length; i++) {
            qnPos = addSection(subject.getSections()[i], qnPos, subjectIndex, i, softBuild);
        }

        return qnPos;
    }

    /**
     * Raises the width of the 1-based level to min+3 bubbles if it is smaller, and never shrinks
     * it. For example, a minimum of 10 sets 13, while a minimum of 5 leaves the default 8.
     */
    public final void updateColumnWidth(int level, int min, int pageIndex) {
        PageLayout pageLayout = (PageLayout) pageLayouts.get(pageIndex);
        int[] width = pageLayout.getColumnWidthInBubbles();
        if (width[level - 1] < (min + 3)) {
            width[level - 1] = min + 3;
        }
    }
}
