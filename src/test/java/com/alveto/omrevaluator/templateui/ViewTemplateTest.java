/*
 * Checks how the template viewer shows a two-page exam, exports it as a PDF and saves it as a
 * JPEG. The fixture's exam is opened by its id and paged through. It is then sent through the PDF
 * menu with a sheets-per-page choice, rewritten directly with two sheets per page, and finally
 * downloaded as an image whose pixels are sampled. Native graphics mode gives really drawn pixels,
 * which the image checks at the end depend on.
 */
package com.alveto.omrevaluator.templateui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;

import unnamed.Constants;
import unnamed.LayoutConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewTemplateTest {

    @Before
    public void freshDatabase() throws Exception {
        ExamFixture.freshDatabase();
    }

    @Test
    public void twoPageExamShownPrintedAsPdfAndSavedAsJpeg() throws Exception {
        // 30 questions on pages 21 units wide and 2 columns high run over onto a second page
        SheetTemplate2 template = ExamFixture.saveExam(RuntimeEnvironment.getApplication(), 30, new LayoutConfig(21, 21, 2, 2, false));
        assertEquals(2, template.getPageLayouts().length);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTemplateActivity.class)
                .putExtra("EXAM_ID", ExamFixture.EXAM_ID);
        ViewTemplateActivity view = Robolectric.buildActivity(ViewTemplateActivity.class, intent).setup().get();
        // The page controls are visible for this two-page exam, and the label shows the current
        // page over the total.
        assertEquals(View.VISIBLE, view.pageControlsLayout.getVisibility());
        assertEquals("1/2", view.pageNoText.getText().toString());
        view.nextButton.performClick();
        assertEquals("2/2", view.pageNoText.getText().toString());

        // one sheet per A4 page, opened in a PDF viewer through the FileProvider
        ComponentName pdfViewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        // Registers an activity that handles ACTION_VIEW for PDFs, so there is a viewer for the
        // app to start on the generated file.
        shadowOf(view.getPackageManager()).addActivityIfNotPresent(pdfViewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(view.getPackageManager()).addIntentFilterForActivity(pdfViewer, filter);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_pdf));
        ShadowLooper.idleMainLooper();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) settings.findViewById(R.id.radioButton_oneSheet)).setChecked(true);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent viewer = null;
        // The viewer intent arrives some time after the click, so this waits in 50 ms steps,
        // idling the looper each time, for at most 200 tries or about ten seconds.
        for (int i = 0; i < 200 && viewer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            viewer = shadowOf(view).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is shared through the app's FileProvider authority, and the URI's last path
        // segment is the PDF's own file name.
        assertEquals("com.alveto.omrevaluator.fileprovider", viewer.getData().getAuthority());
        File[] pdfs = view.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        assertEquals(pdfs[0].getName(), viewer.getData().getLastPathSegment());
        try (PDDocument pdf = PDDocument.load(pdfs[0])) {
            // With one sheet per page, each of the two exam pages gets its own PDF page; 595.28
            // points is the width of A4, 210 mm at 72 points per inch.
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(595.27563f, pdf.getPage(0).getMediaBox().getWidth(), 0.01f);
        }
        // two sheets on one page
        assertTrue(view.writePdf(2, pdfs[0].getPath()));
        try (PDDocument pdf = PDDocument.load(pdfs[0])) {
            assertEquals(1, pdf.getNumberOfPages());
        }

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_download_template));
        File jpeg = new File(view.getExternalFilesDir(Constants.pdfDirectory), "Unit_test_3_2026-12-17.jpg");
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpeg)) {
            assertEquals(2, in.read(head));
        }
        // Every JPEG file begins with the start-of-image marker bytes FF D8.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // the sheet is drawn: dark marks on white
        byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        Bitmap page = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int dark = 0;
        // Samples every fourth pixel in each direction and counts a sample as dark when its red is
        // below 100; more than 100 dark samples means the sheet was really drawn.
        for (int x = 0; x < page.getWidth(); x += 4) {
            for (int y = 0; y < page.getHeight(); y += 4) {
                if (Color.red(page.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue(dark > 100);
        // ORing with 0x0F0F0F0F sets the low four bits of every channel, so the result equals
        // white only when each channel is at least 0xF0; for example 0xFFF4F2F8 becomes
        // 0xFFFFFFFF, which tolerates JPEG noise near the top edge.
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, 2) | 0x0F0F0F0F);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
