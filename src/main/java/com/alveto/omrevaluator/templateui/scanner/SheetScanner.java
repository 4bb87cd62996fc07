/*
 * Reads one scanned page into a SheetResult. First markerFinder locates the sheet and returns its
 * SheetDimension, and a BubbleLayout built from it supplies the bubble coordinates.
 * buildSheetResult then reads, in order, the exam set index, the roll number from the first
 * template option and every remaining option on this page. Each bubble read goes through
 * ScannerUtil.markBubbles with the shared algoType field. scanSheet returns null when the sheet is
 * not found or a ScanningException is raised.
 */
package com.alveto.omrevaluator.templateui.scanner;

import android.graphics.Bitmap;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.util.ArrayList;

import unnamed.BubbleLayout;
import unnamed.DetectionListener;
import unnamed.ImageSource;
import unnamed.MarkerFinder;
import unnamed.ScanInput;

public class SheetScanner {

    public boolean enabled = false;
    /**
     * This method is passed to every markBubbles call, so changing it switches the detection
     * method for all later reads.
     */
    public ScannerUtil.AlgoType algoType = ScannerUtil.AlgoType.DEFAULT;

    /**
     * Scans a sheet generating scan result
     */
    public SheetResult scanSheet(ScanInput scanInput,
                                 MarkerFinder markerFinder,
                                 ImageSource imageSource,
                                 DetectionListener scanDebugger,
                                 boolean learningMode,
                                 boolean debugMode,
                                 final int pageIndex)
    {
        SheetDimension preprocessData = markerFinder.detectSheet(scanInput, imageSource, scanDebugger, learningMode, pageIndex);
        if (preprocessData == null) {
            // When detection fails, the bitmap is recycled and the field cleared, so the caller
            // cannot reach a recycled bitmap through scanInput.
            scanInput.bitmap.recycle();
            scanInput.bitmap = null;
            return null;
        }

        BubbleLayout geometry = new BubbleLayout(preprocessData);

        SheetResult readResult;

        try {

            readResult = buildSheetResult(scanInput, geometry, preprocessData, debugMode, pageIndex);

        } catch (ScanningException se) {
            se.printStackTrace();
            readResult = null;
        }

        return readResult;
    } // end scanSheet()

    // Mark - Bubble reading methods
    public final AnswerValue readAnswer(final Bitmap markedSheet,
                                   final BubbleLayout geometry,
                                   final AnswerOption optDef,
                                   final int[] digitsInColumns,
                                   final double bubbleSize,
                                   boolean debugMode)
    {
        Point2Double[] idPts = geometry.getOptionPoints(optDef, digitsInColumns);
        // markBubbles returns one flag per point, in the same order as the option's points, and
        // that array becomes the answer's marked values.
        boolean[] marked = ScannerUtil.markBubbles(idPts, markedSheet, (int)bubbleSize, algoType, debugMode, optDef.questionNumber);
        int subjectId = optDef.subjectId;
        int sectionId = optDef.sectionId;
        AnswerValue answerValue = new AnswerValue(optDef.type,
                optDef.questionNumber,
                marked,
                subjectId,
                sectionId,
                optDef.payload);
        return answerValue;
    } // readAnswer()

    public final int readExamSetIndex(final Bitmap markedSheet,
                                     final BubbleLayout geometry,
                                     final SheetTemplate2 sheetTemplate,
                                     final SheetDimension preprocessData,
                                     boolean debugMode,
                                     final int pageIndex)
    {
        // Returns 0 when there is no exam set option or only one set, and -1 when the option sits
        // on another page or nothing is marked.
        if(sheetTemplate.getExamSetOption() == null || sheetTemplate.getTemplateParams().getExamSets() == 1)
            return 0;

        if(sheetTemplate.getExamSetOption().pageIndex != pageIndex) return -1;

        Point2Double[] examSetPts = geometry.getOptionPoints(
                sheetTemplate.getExamSetOption(), sheetTemplate.getColumnWidthInBubbles(pageIndex)
        );

        boolean[] markedExamSet = ScannerUtil.markBubbles(examSetPts,
                markedSheet,
                (int)preprocessData.getBubbleSize(),
                algoType, debugMode,
                -1
        );

        int examSetNumber = -1; // Not found
        // Returns the 1-based index of the first marked bubble, so marks [false, true, true] give
        // 2.
        for(int idx=0; idx<markedExamSet.length; idx++) {
            if (markedExamSet[idx]) {
                examSetNumber = idx + 1;
                break;
            }
        }

        return examSetNumber;
    } // end readExamSetIndex()


    // Mark - Sheet reading
    public final SheetResult buildSheetResult(final ScanInput scanInput,
                                         final BubbleLayout geometry,
                                         final SheetDimension preprocessData, boolean debugMode,
                                         final int pageIndex)
            throws ScanningException
    {
        ArrayList<AnswerOption> optionsDef = scanInput.template.getAnswerOptions();
        Bitmap markedSheet = scanInput.bitmap;

        // Read exam set index
        int examSetIndex = readExamSetIndex(markedSheet, geometry, scanInput.template, preprocessData, debugMode, pageIndex);

        // The width is that of the column holding the first option, the roll block, and columns
        // are 1-based.
        final int answerKeyWidth = scanInput.template.getColumnWidthInBubbles(pageIndex)[optionsDef.get(0).column-1];

        // Process Roll-block
        int rollStartsWith = scanInput.template.getLabelProfile().getRollStartDigit();
        AnswerOption idBlockDef = optionsDef.get(0);
        // The digit count is taken from the roll block's subIndex.
        int rollNumberChoice = readRollNumber(markedSheet, geometry, idBlockDef,
                                                 preprocessData, idBlockDef.subIndex, answerKeyWidth, rollStartsWith, debugMode, pageIndex);

        // Read the answers on this page
        ArrayList<AnswerValue> answerValues = new ArrayList<>();
        // Starts at 1 because index 0 is the roll block, and it skips options placed on other
        // pages.
        for (int i = 1; i < optionsDef.size(); i++) {
            AnswerOption optDef = optionsDef.get(i);
            if (optDef.pageIndex != pageIndex) continue;
            AnswerValue answerChoice = readAnswer(markedSheet, geometry, optDef,
                                                  scanInput.template.getColumnWidthInBubbles(pageIndex),
                                                  preprocessData.getBubbleSize(), debugMode);

            answerValues.add(answerChoice);
        } // for i

        SheetResult sheetResult = new SheetResult(
                    markedSheet, rollNumberChoice,
                    examSetIndex, answerValues,
                    preprocessData, pageIndex
        );
        return sheetResult;
    } // buildSheetResult()

    public final int readRollNumber(final Bitmap markedSheet,
                               final BubbleLayout geometry,
                               final AnswerOption idBlockDef,
                               final SheetDimension geom,
                               final int rollDigits,
                               final int answerKeyWidth,
                               final int rollStartsWith,
                               boolean debugMode,
                               final int pageIndex) throws ScanningException
    {
        if (idBlockDef.type != AnswerOption.AnswerOptionType.ID_BLOCK) throw new ScanningException();
        // A roll block on another page yields 0.
        if(idBlockDef.pageIndex != pageIndex) return 0;

        int[] digitInColumnIndices = new int[rollDigits];

        // Get an array of points to check
        Point2Double[][] idPts = geometry.getIdBlockPoints(
                new Point2Integer(idBlockDef.column, idBlockDef.row),
                rollDigits, answerKeyWidth
        );

        // Each of the ten rows stands for one digit, and row i maps to (i + rollStartsWith) % 10,
        // so with rollStartsWith 1 the last row reads 0. When a column has several marks, the
        // lowest row marked wins, and an unmarked column stays 0.
        for(int i=0;i<10;i++) {
            boolean[] marked = ScannerUtil.markBubbles(idPts[i], markedSheet,
                                                       (int)geom.getBubbleSize(), algoType,
                                                       debugMode, idBlockDef.questionNumber
                        );

            for (int j=0; j<idPts[i].length; j++) {
                if (marked[j])
                    digitInColumnIndices[j] = (i + rollStartsWith) % 10;
            }
        } // end for all digit rows

        int rollBlockChoice = 0;
        // The last column is the units digit, so column digits [4, 0, 7] give 7 + 0 * 10 + 4 * 100
        // = 407.
        for(int i = 0; i < rollDigits; i++) {
            rollBlockChoice += digitInColumnIndices[(rollDigits - 1) - i] * (int) Math.pow(10, i);
        }

        return rollBlockChoice;
    } // end readRollNumber()
} // End class SheetScanner
