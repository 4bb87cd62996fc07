/*
 * Runs a sheet through the whole scanning path using images drawn by the app's own renderer. A
 * two-set exam is built, its rendered page gets dark discs on chosen bubbles, and the page is
 * placed in a white portrait frame turned to the camera's landscape. That frame is encoded as NV21
 * and delivered through the shadow camera's preview callback to CameraController.getFrame. The
 * resulting JPEG is decoded, turned upright and scanned by SheetScanner inside a guide whose
 * squares surround the corner markers. Results pass through SheetResultCollector, then grading and
 * the overlay. ScoreState and MarkerFinder hold static state, so setUp resets them before every
 * test; the helpers are static for reuse by EditResultActivityTest.
 */
package com.alveto.omrevaluator.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.alveto.omrevaluator.components.AutofitPreview;
import com.alveto.omrevaluator.serializable.SheetImageConfigure;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerSheetOverlay;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.ScannerUtil;
import com.alveto.omrevaluator.templateui.scanner.SheetResult;
import com.alveto.omrevaluator.templateui.scanner.SheetResultCollector;
import com.alveto.omrevaluator.templateui.scanner.SheetScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.CameraController;
import unnamed.LayoutConfig;
import unnamed.MarkerFinder;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCalculator;
import unnamed.ScanInput;
import unnamed.ScoreState;

/**
 * A sheet drawn by the app's renderer, filled in, seen by the camera and read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvJpegShadow.class)
public class SheetScannerTest {
    /**
     * The upright sheet lives in a FRAME_H by FRAME_W portrait image, so 960 wide and 1280 tall.
     */
    static final int FRAME_W = 1280, FRAME_H = 960; // landscape camera preview; the sheet is upright after a quarter turn
    private final Context context = RuntimeEnvironment.getApplication();

    /** Five 4-option questions, +4 / -1, two exam sets: set 1 keyed A B C D A, set 2 keyed D C B A D. */
    static SheetTemplate2 buildExam() {
        Section2 section = new Section2();
        section.setName("Sec A");
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(5);
        section.setPositiveMark(4);
        section.setNegetiveMark(-1);
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{section});
        SheetTemplate2 template = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, new TemplateParams2(3, 2, new Subject2[]{subject}))
                .buildTemplate(new LayoutConfig(6, 61, 1, 5, true));
        // Key index 0 is exam set 1 and index 1 is set 2.
        template.setAnswerKeys(new AnswerSetKey[]{keys(0, 1, 2, 3, 0), keys(3, 2, 1, 0, 3)});
        return template;
    }

    /**
     * Questions are numbered from 1, and each bubble index becomes a single marked four-element
     * array; keys(0, 1, 2, 3, 0) keys Q1 as A through Q5 as A.
     */
    static AnswerSetKey keys(int... bubbles) {
        ArrayList<AnswerOptionKey> keys = new ArrayList<>();
        for (int q = 1; q <= bubbles.length; q++) {
            keys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, q, marks(4, bubbles[q - 1]), null, 0, 0, null, null));
        }
        return new AnswerSetKey(keys, 0);
    }

    /**
     * Returns an all-false array of the given size with the listed indices set. With no indices it
     * describes a blank question, and an index at or beyond size throws
     * ArrayIndexOutOfBoundsException. For example, marks(4, 2) gives {false, false, true, false}.
     */
    static boolean[] marks(int size, int... marked) {
        boolean[] values = new boolean[size];
        for (int m : marked) values[m] = true;
        return values;
    }

    /** The state a passed licence check leaves (test only): the scanner's factor 2, score = now. */
    static void passedLicenceCheck() {
        // The values, index, weights and score are set directly on the static ScoreState, so every
        // test starts from the same state.
        ScoreState.setValues(new int[]{0, 0, 1, 2});
        ScoreState.setIndex(0);
        ScoreState.setWeights(new int[]{0});
        ScoreState.setScore(OmrEvaluatorUtils.getCurrentMinutes());
        // MarkerFinder keeps static state (emptyCount is read statically below), so it is reset
        // before each test as well.
        MarkerFinder.reset();
    }

    @Before
    public void setUp() {
        passedLicenceCheck();
    }

    /** Roll 407, set 2, Q1 D, Q2 C, Q3 A, Q4 blank, Q5 D, filled as dark discs on the rendered page. */
    static Bitmap filledPage(Context context, SheetTemplate2 template, AnswerSheetRenderer renderer) {
        // Only page 0 is rendered, and the discs are drawn straight onto that bitmap.
        Bitmap page = renderer.renderPage(context, template, 0);
        Canvas canvas = new Canvas(page);
        Paint pen = new Paint();
        pen.setColor(Color.rgb(40, 40, 40));
        pen.setAntiAlias(true);
        // One template unit in pixels; neighbouring bubbles are this far apart.
        int gap = template.getPixelsInUnit();
        // The disc is one pixel wider than half the marker width, so it covers the bubble fully.
        int radius = template.getMarkerWidth() / 2 + 1;
        ArrayList<AnswerOption> options = template.getAnswerOptions();
        // Option 0 is the roll-number block. The 5 * gap / 2 offset uses integer division; with a
        // gap of 20 it is 50 pixels.
        Point2Integer roll = renderer.getOptionOrigin(options.get(0), template).addx(5 * gap / 2);
        int[] digits = {4, 0, 7};
        for (int j = 0; j < 3; j++) {
            // Column j holds the j-th digit, and digit d sits d + 2 gaps down. For example, digit
            // 7 in column 2 is 9 gaps down and 2 gaps right.
            Point2Integer p = roll.addx(j * gap).addy((digits[j] + 2) * gap); // roll digits start at 0
            canvas.drawCircle(p.getX(), p.getY(), radius, pen);
        }
        // The set disc is drawn one gap right of and one gap below the first set bubble; the scan
        // reads it as set 2.
        Point2Integer set = renderer.getOptionOrigin(template.getExamSetOption(), template).addx(5 * gap / 2 + gap).addy(gap);
        canvas.drawCircle(set.getX(), set.getY(), radius, pen);
        int[] answers = {3, 2, 0, -1, 3};
        for (int q = 1; q <= 5; q++) {
            if (answers[q - 1] < 0) continue;
            // options.get(q) is question q because index 0 is the roll block. The chosen bubble is
            // answers[q - 1] gaps to the right.
            Point2Integer p = renderer.getOptionOrigin(options.get(q), template).addx(5 * gap / 2 + answers[q - 1] * gap);
            canvas.drawCircle(p.getX(), p.getY(), radius, pen);
        }
        return page;
    }

    /** The sheet upright in the middle of a white portrait frame, turned into the camera's landscape. */
    static Bitmap cameraView(Bitmap page, int left, int top) {
        // White everywhere except the page, so the only dark marks are the page's own; a null page
        // gives an empty frame.
        Bitmap upright = Bitmap.createBitmap(FRAME_H, FRAME_W, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(Color.WHITE);
        if (page != null) canvas.drawBitmap(page, left, top, null);
        Matrix turn = new Matrix();
        // Rotating by -90 turns the 960 by 1280 portrait into a 1280 by 960 landscape, and
        // readFrame rotates by +90 to undo it.
        turn.postRotate(-90);
        return Bitmap.createBitmap(upright, 0, 0, FRAME_H, FRAME_W, turn, true);
    }

    /** Camera over the given view; the preview size is the one CameraController chose. */
    static CameraController startCamera(Context context, Camera.Size[] chosen) {
        // The callback records the preview size CameraController picks in chosen[0], and the test
        // then asserts it. The false and 20 are passed through unchanged.
        CameraController camera = new CameraController(new AutofitPreview(context), (preview, picture) -> chosen[0] = preview, false, 20);
        Camera.Parameters params = Camera.open().getParameters();
        // Adds 1280 by 960 to the shadow camera's supported preview sizes so the controller can
        // pick the frame's size.
        shadowOf(params).addSupportedPreviewSize(FRAME_W, FRAME_H);
        // Reporting the surface as available, with portrait dimensions, starts the camera setup.
        camera.surfaceListener.onSurfaceTextureAvailable(new SurfaceTexture(0), FRAME_H, FRAME_W);
        return camera;
    }

    /** What ScanPaperActivity does with one preview frame: decode, turn upright, read. */
    static SheetResult readFrame(CameraController camera, byte[] nv21, SheetImageConfigure config, SheetTemplate2 template) throws Exception {
        // getFrame runs on a worker. The test thread keeps delivering the same NV21 bytes through
        // the shadow preview callback every 20 ms until the future completes.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<byte[]> frame = worker.submit(camera::getFrame);
        while (!frame.isDone()) {
            shadowOf(camera.camera).invokePreviewCallback(nv21);
            Thread.sleep(20);
        }
        worker.shutdown();
        // get() rethrows any failure from the worker as an ExecutionException, which fails the
        // test.
        byte[] jpeg = frame.get();
        // Any YuvImage JPEG encoding in this class goes through YuvJpegShadow, registered in
        // @Config.
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix turn = new Matrix();
        turn.postRotate(90f);
        // The +90 turn gives a 960 by 1280 upright image, matching imageWidth and imageHeight in
        // the guide.
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), turn, true);
        // The progress and box callbacks do nothing; the remaining flags and 0 are passed through
        // unchanged.
        return new SheetScanner().scanSheet(new ScanInput(image, config, template), new MarkerFinder(), p -> { }, boxes -> { }, false, false, 0);
    }

    /** The scan guide as ScanPaperActivity's calibration gives it, with the sheet's corner markers inside its squares. */
    static SheetImageConfigure guide(AnswerSheetRenderer renderer, SheetTemplate2 template, int left, int top) {
        // These are the highest marker indices, the same bounds the marker grid in
        // EditResultActivityTest uses.
        int rows = template.getRows(0) / 5, columns = template.getColumns(0);
        Point2Integer first = renderer.getMarkerPosition(0, 0, template);
        Point2Integer last = renderer.getMarkerPosition(rows, columns, template);
        SheetImageConfigure config = new SheetImageConfigure();
        config.imageWidth = FRAME_H;
        config.imageHeight = FRAME_W;
        // Each corner square is 150 pixels, centred on its marker by moving 75 pixels outward.
        // With left 100 and a first marker at x 40, for example, topCornerWidth is 65.
        config.squarelength = 150;
        config.topCornerWidth = left + first.getX() - 75;
        config.topCornerHeight = top + first.getY() - 75;
        config.bottomCornerWidth = left + last.getX() + 75;
        config.bottomCornerHeight = top + last.getY() + 75;
        return config;
    }

    @Test
    public void filledSheetIsReadAndMarked() throws Exception {
        SheetTemplate2 template = buildExam();
        AnswerSheetRenderer renderer = new AnswerSheetRenderer();
        Bitmap page = filledPage(context, template, renderer);
        // Centres the page in the portrait frame using integer division; a page larger than the
        // frame would give negative offsets.
        int left = (FRAME_H - page.getWidth()) / 2, top = (FRAME_W - page.getHeight()) / 2;
        Camera.Size[] chosen = new Camera.Size[1];
        CameraController camera = startCamera(context, chosen);
        // The controller must have chosen the 1280-wide preview size added in startCamera.
        assertEquals(FRAME_W, chosen[0].width);

        byte[] nv21 = YuvJpegShadow.toNv21(cameraView(page, left, top));
        SheetImageConfigure config = guide(renderer, template, left, top);
        // The collector is built with null and holds results between submissions.
        SheetResultCollector collector = new SheetResultCollector(null);
        // The first frame yields no result; the same frame submitted a second time does.
        assertNull(collector.submit(readFrame(camera, nv21, config, template)));
        SheetResult result = collector.submit(readFrame(camera, nv21, config, template));
        assertNotNull(result);

        assertEquals(407, result.getRollNumber());
        assertEquals(2, result.getExamSet());
        int[] expected = {3, 2, 0, -1, 3};
        assertEquals(5, result.getMarkedAnswers().size());
        for (int q = 0; q < 5; q++) {
            AnswerValue answer = result.getMarkedAnswers().get(q);
            assertArrayEquals("question " + (q + 1), expected[q] < 0 ? marks(4) : marks(4, expected[q]), answer.getMarkedValues());
        }
        ResultItem item = new ResultItem(result.getMarkedAnswers(), template.getSectionsInSubject(), result.getExamSet());
        ResultCalculator.evaluateResult(item, template);
        // Against set 2's key D C B A D, the answers D C A blank D score +4, +4, -1, 0, +4, which
        // totals 11.
        assertEquals(4 + 4 - 1 + 0 + 4, item.getTotalMarks(), 1e-9);
        // Index 3 is Q4, the unfilled question.
        assertEquals(AnswerValue.MarkedState.UNATTEMPTED, item.getAnswerValue2s().get(3).getMarkedState());

        // The scanned page, graded item and marker grid are drawn over with roll 407; the trailing
        // 0 is passed through unchanged.
        Bitmap checked = new AnswerSheetOverlay().annotateSheet(result.getCheckedBitmap(), template, item, result.getSheetDimension(), 407, 0);
        // Pixels are matched exactly, and since the sheet has both right and wrong answers, both
        // colours must appear.
        assertTrue(count(checked, AnswerSheetOverlay.GREEN_CORRECT_COLOR) > 0);
        assertTrue(count(checked, AnswerSheetOverlay.RED_INCORRECT_COLOR) > 0);
        camera.stop();
    }

    @Test
    public void blankFrameGivesNoResult() throws Exception {
        SheetTemplate2 template = buildExam();
        AnswerSheetRenderer renderer = new AnswerSheetRenderer();
        // The rendered page is used only for its size, to place the guide; the frame sent to the
        // camera is blank.
        Bitmap page = renderer.renderPage(context, template, 0);
        int left = (FRAME_H - page.getWidth()) / 2, top = (FRAME_W - page.getHeight()) / 2;
        CameraController camera = startCamera(context, new Camera.Size[1]);
        byte[] blank = YuvJpegShadow.toNv21(cameraView(null, 0, 0));
        SheetImageConfigure config = guide(renderer, template, left, top);
        SheetResultCollector collector = new SheetResultCollector(null);
        // Neither blank frame may produce a result, and each adds one to MarkerFinder's empty
        // count.
        assertNull(collector.submit(readFrame(camera, blank, config, template)));
        assertNull(collector.submit(readFrame(camera, blank, config, template)));
        assertEquals(2, MarkerFinder.emptyCount);
        camera.stop();
    }

    /**
     * Counts pixels whose ARGB value equals the colour exactly, so blended anti-aliased edge
     * pixels are not counted.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    /** An even area's threshold is its own darkness; a bubble whose ring would pass the edge reads as unmarked. */
    @Test
    public void darknessThresholdAndBubblesAtTheEdge() {
        Bitmap grey = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(60, 60, 60));
        // Every pixel is the same grey, so any pixel gives the area's darkness.
        double darkness = ScannerUtil.toDarkness(grey.getPixel(10, 10));
        assertEquals(darkness, ScannerUtil.estimateDarknessThreshold(grey, 10, 10, 10, 10, 100, 0.1), 1e-9);
        // A ring of radius 12 centred at 88 reaches 100, past the last column (99) of the
        // 100-pixel bitmap, so the bubble must read as unmarked; the second check does the same
        // vertically.
        assertFalse(ScannerUtil.checkBubble(grey, 88, 50, 12, 0.1, true, 0, 0));
        assertFalse(ScannerUtil.checkBubble(grey, 50, 88, 12, 0.1, true, 0, 0));
    }
}
