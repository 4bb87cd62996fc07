/*
 * Lets the user set the answer key for one exam's sheet template, with one key per exam set, and
 * stores it back into the saved template record. onCreate reads the exam id, wires the save and
 * clear buttons, then loadTemplate fetches the template, takes its stored keys or builds blank
 * ones, and refreshView fills the set spinner and the key list. Keys change through taps on the
 * list (answerChangeListener), a scanned key sheet (onActivityResult) or an imported CSV
 * (importKeyCsv), and each of these writes into the shared answerKeys array. Save, back and up
 * navigation run validateAllKeySets before saveAnswerKeys writes through TemplateRepository.
 */
package com.alveto.omrevaluator.templateui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alveto.omrevaluator.R;
import com.opencsv.CSVReader;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.NumericalOptionPayload;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AnswerCodec;
import unnamed.AnswerOptionGrid;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.DialogHelper;
import unnamed.KeyCsvTask;
import unnamed.KeysExcelTask;
import unnamed.MarkingResult;
import unnamed.OmrEvaluatorUtils;
import unnamed.OptionKeyAdapter;

public class SetAnswerKeyActivity extends BaseActivity {
    public SheetTemplate2 template;
    /**
     * One AnswerSetKey per exam set, at index exam set minus one; this array is what the list
     * edits and what gets saved, while template keeps the stored copy until a save or download.
     */
    public AnswerSetKey[] answerKeys;
    public ExamId examId;
    /**
     * Alias for the activity, used inside the anonymous listeners and dialogs below where this
     * would mean the listener.
     */
    public SetAnswerKeyActivity context = this;
    public Button saveButton;
    public final int PERMISSION_REQUEST_CODE = 2;
    public final int SCAN_REQUEST_CODE = 202;
    public Button clearAllButton;
    /**
     * Set by list edits, scans and imports; it decides whether leaving shows the save-changes
     * dialog and whether refreshView re-enables the save button.
     */
    public boolean answersModified = false;
    public int examSetCount = 1;
    public TemplateParams2 templateParams;
    /**
     * One-based exam set shown in the list; every array lookup subtracts one, so set 1 is
     * answerKeys[0].
     */
    public int selectedExamSet = 1;

    /**
     * Receives each change from the key list and writes it into the selected set's key at index
     * questionNumber - 1, so question 5 lands at index 4. A partial-marking change in multicrop
     * mode is copied to every key of the same subject and section; otherwise only the touched
     * question changes. A plain change stores both the marked values and the marked payload.
     */
    public AnswerOptionGrid.SelectionListener answerChangeListener = new AnswerOptionGrid.SelectionListener() {
        @Override
        public void onSelectionChanged(MarkingResult result, boolean isMulticrop) {
            answersModified = true;
            saveButton.setEnabled(true);
            if (result.isPartial) { // partial
                if (isMulticrop) {
                    // Applies the partial keys to every question of the same subject and section
                    AnswerOptionKey partialOptionKey = (AnswerOptionKey) answerKeys[selectedExamSet - 1].getAnswerOptionKeys().get(result.questionNumber - 1);
                    for (AnswerOptionKey optionKey : answerKeys[selectedExamSet - 1].getAnswerOptionKeys()) {
                        // Only keys sharing both subject and section with the edited question take
                        // the partial keys; the edited question itself matches and is updated too.
                        if (optionKey.getSubjectId() != partialOptionKey.getSubjectId())
                            continue;
                        if (optionKey.getSectionId() != partialOptionKey.getSectionId())
                            continue;
                        optionKey.setPartialAnswerOptionKeys(result.partialAnswerOptionKeys);
                    }
                } else {
                    ((AnswerOptionKey) answerKeys[selectedExamSet - 1].getAnswerOptionKeys().get(result.questionNumber - 1)).setPartialAnswerOptionKeys(result.partialAnswerOptionKeys);
                }
            } else {
                ((AnswerOptionKey) answerKeys[selectedExamSet - 1].getAnswerOptionKeys().get(result.questionNumber - 1)).setMarkedValues(result.markedValues);
                ((AnswerOptionKey) answerKeys[selectedExamSet - 1].getAnswerOptionKeys().get(result.questionNumber - 1)).setMarkedPayload(result.markedPayload);
            }
        }
    };

    /**
     * Returns true only when the camera is already granted; otherwise it asks and returns false,
     * and the scan is started later from onRequestPermissionsResult once the user grants it.
     */
    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {    // ask permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    /**
     * Exports the template's keys as CSV; showDownloadKeyDialog copies answerKeys into the
     * template just before, so the check fails only when there are no sets at all.
     */
    private void downloadKeyCsv() {
        if (template.getAnswerKeys() != null && template.getAnswerKeys().length > 0) {
            KeyCsvTask downloadKeyTask = new KeyCsvTask(context, examId, template);
            downloadKeyTask.execute();
            FirebaseAnalytics.getInstance(context).logEvent("DownloadKeyCsv", null);
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.answer_key_not_set, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Same check as the CSV path, but hands the template to KeysExcelTask, which the download
     * dialog runs when its PDF option is checked.
     */
    private void downloadKey() {

        if (template.getAnswerKeys() != null && template.getAnswerKeys().length > 0) {
            KeysExcelTask downloadKeyTask = new KeysExcelTask(context, examId, template);
            downloadKeyTask.execute();
            FirebaseAnalytics.getInstance(context).logEvent("DownloadKey", null);
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.answer_key_not_set, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Request code 4 is the one onActivityResult treats as a chosen CSV file; local-only keeps the
     * chooser to files already on the device.
     */
    private void chooseImportFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 4);
    }

    /**
     * Rebuilds the spinner and the list from the current in-memory answerKeys, so unsaved edits
     * survive; it only ever enables the save button, never disables it.
     */
    private void refreshView() {
        setupExamSetSpinner(examSetCount, template.getLabelProfile().getExamSetLabels());
        showKeyList(answerKeys[selectedExamSet - 1].getAnswerOptionKeys(), template.getAnswerOptions());
        if (answersModified) {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Yes validates all sets first; if one is incomplete the activity stays open and
     * isKeySetComplete's toast names the question. No closes without saving, dropping every
     * unsaved change.
     */
    private void showSaveChangesDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        builder.setTitle(R.string.alert).setMessage(R.string.msg_save_changes).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!validateAllKeySets(answerKeys))
                    return;
                saveAnswerKeys(answerKeys);
                context.finish();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                context.finish();

            }
        }).create();
        builder.show();
    }

    /**
     * Up navigation follows the same rule as back: ask to save only when something changed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (answersModified) {
            showSaveChangesDialog();
        } else {
            finish();
        }
        return true;
    }

    /**
     * A fresh adapter is made on each call and given answerChangeListener, so taps in the list
     * flow back into answerKeys.
     */
    public final void showKeyList(ArrayList<AnswerOptionKey> answerOptionKeys, ArrayList<AnswerOption> answerOptions) {
        OptionKeyAdapter optionKeyAdapter = new OptionKeyAdapter(context, answerOptionKeys, answerOptions, answerChangeListener, template.getLabelProfile());
        ListView listView = (ListView) SetAnswerKeyActivity.this.findViewById(R.id.listView_keys);
        listView.setAdapter(optionKeyAdapter);
    }

    /**
     * Builds a blank key for each answer option, with a false-filled boolean array sized by the
     * number of bubbles its type has; subjective and decimal keys get no array. Option types not
     * listed in the switch add no key, so the result can be shorter than the option list.
     */
    public final ArrayList<AnswerOptionKey> buildAnswerKeyOptions(ArrayList<AnswerOption> answerOptions) {

        ArrayList<AnswerOptionKey> answerOptionKeys = new ArrayList<>();
        for (AnswerOption answerOption : answerOptions) {
            switch (answerOption.type) {
                case FOUROPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, answerOption.questionNumber, new boolean[4], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case THREEOPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.THREEOPTION, answerOption.questionNumber, new boolean[3], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case FIVEOPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FIVEOPTION, answerOption.questionNumber, new boolean[5], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case TRUEORFALSE:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.TRUEORFALSE, answerOption.questionNumber, new boolean[2], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case MATRIX:
                    // A matrix has primary times secondary bubbles; with no parsable payload it
                    // falls back to 4 by 5, giving 20.
                    MatrixOptionPayload matrixOptionPayload = BitmapScaler.parseMatrixPayload(answerOption.payload);
                    int primaryOptions = 4;
                    int secondaryOptions = 5;
                    if (matrixOptionPayload != null) {
                        primaryOptions = matrixOptionPayload.primaryOptions;
                        secondaryOptions = matrixOptionPayload.secondaryOptions;
                    }
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.MATRIX, answerOption.questionNumber, new boolean[primaryOptions * secondaryOptions], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case SIXOPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.SIXOPTION, answerOption.questionNumber, new boolean[6], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case EIGHTOPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.EIGHTOPTION, answerOption.questionNumber, new boolean[8], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case TENOPTION:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.TENOPTION, answerOption.questionNumber, new boolean[10], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case NUMARICAL: {
                    // A numerical answer gets ten bubbles per digit plus one for the minus sign:
                    // three digits with a negative gives 10 * 3 + 1 = 31. A single non-negative
                    // digit, or no parsable payload, keeps the default 10.
                    NumericalOptionPayload numericalOptionPayload = BitmapScaler.parseNumericalPayload(answerOption.payload);
                    int digits = 10;
                    if (numericalOptionPayload != null) {
                        if (numericalOptionPayload.hasNegetive || numericalOptionPayload.digits > 1) {
                            digits = 10 * numericalOptionPayload.digits + (numericalOptionPayload.hasNegetive ? 1 : 0);
                        }
                    }
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.NUMARICAL, answerOption.questionNumber, new boolean[digits], null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));

                }
                break;
                case SUBJECTIVE:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.SUBJECTIVE, answerOption.questionNumber, null, null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
                case DECIMAL:
                    answerOptionKeys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.DECIMAL, answerOption.questionNumber, null, null, answerOption.subjectId, answerOption.sectionId, null, answerOption.payload));
                    break;
            }
        }
        return answerOptionKeys;
    }

    /**
     * Uses the stored keys when the first set has at least one option key; only set one is
     * checked. Otherwise it builds one blank set per exam set, numbered from 1, each from its own
     * buildAnswerKeyOptions call so sets share no key objects.
     */
    public final AnswerSetKey[] getAnswerKeysOrDefault(SheetTemplate2 template) {
        if (template.getAnswerKeys() != null && template.getAnswerKeys()[0].getAnswerOptionKeys() != null && template.getAnswerKeys()[0].getAnswerOptionKeys().size() > 0) {
            return template.getAnswerKeys();
        } else {
            int examSets = template.getTemplateParams().getExamSets();
            AnswerSetKey[] answerKeys = new AnswerSetKey[examSets];
            for (int i = 0; i < examSets; i++) {
                answerKeys[i] = new AnswerSetKey(buildAnswerKeyOptions(template.getAnswerOptions()), i + 1);
            }
            return answerKeys;
        }
    }

    /**
     * Returns -1 for null or non-integer text, so a header cell such as a column title fails the
     * import's positive check and that row is skipped.
     */
    public final int parseIntOrNegative(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The SCAN_KEY flag asks the scanner to read a key sheet; its result comes back to
     * onActivityResult under SCAN_REQUEST_CODE.
     */
    public final void startScanPaper() {
        Intent intent = new Intent(context, ScanPaperActivity.class);
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("START_SCAN", true);
        intent.putExtra("SCAN_KEY", true);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    /**
     * After confirmation, saves null keys and reloads, so getAnswerKeysOrDefault builds blank sets
     * and the list shows them; the flag and button are reset because the stored state now matches
     * the screen.
     */
    public final void setupClearButton() {
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionCallback actionCallback = new ActionCallback() {
                    @Override
                    public void onAction(Object resultData) {
                        answersModified = false;
                        saveAnswerKeys(null);
                        loadTemplate();
                        saveButton.setEnabled(false);
                    }
                };
                DialogHelper.showDialog(context, actionCallback, R.string.alert, R.string.msg_clear_answer_key, R.string.yes, R.string.no, 0, 0);
            }
        });
    }

    /**
     * Disabled until something changes; a click validates all sets, saves, shows the saved toast
     * and closes, or stays open on the first incomplete question.
     */
    public final void setupSaveButton() {
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateAllKeySets(answerKeys))
                    return;
                saveAnswerKeys(answerKeys);
                OmrEvaluatorUtils.showResToast(context, R.string.key_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
                context.finish();
            }
        });
    }

    /**
     * Reads the template record for examId and replaces template, answerKeys and the set count
     * from it, then redraws. A missing record closes the activity; a null exam id loads nothing.
     */
    public final void loadTemplate() {
        if (examId != null) {
            TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
            if (templateDataJsonModel != null) {
                this.template = templateDataJsonModel.getSheetTemplate();
                answerKeys = getAnswerKeysOrDefault(template);
                templateParams = template.getTemplateParams();
                examSetCount = templateParams.getExamSets();
                refreshView();
            } else {
                finish();
            }
        }
    }

    /**
     * Reads rows as question number in column 0 and, in column i, the answer for exam set i: a row
     * 3,A,B sets question 3 to A in set 1 and B in set 2. Empty cells and columns past the set
     * count are skipped. Any exception ends the import and logs an error event, while rows already
     * applied stay in answerKeys.
     */
    public final void importKeyCsv(InputStream stream) {
        try (CSVReader readCsv = new CSVReader(new InputStreamReader(stream))) {

            String[] row;
            ArrayList<AnswerOption> answerOptions = template.getAnswerOptions();
            LabelProfile labels = template.getLabelProfile();
            while ((row = readCsv.readNext()) != null) {
                int questionNumber = parseIntOrNegative(row[0]);
                // Options are read at questionNumber because index 0 holds the roll block, while
                // keys are read at questionNumber - 1; the upper bound keeps the option lookup in
                // range.
                if (questionNumber > 0 && questionNumber < answerOptions.size()) { // answerOptions[0] is the roll block
                    AnswerOption answerOption = answerOptions.get(questionNumber);
                    for (int i = 1; i < row.length; i++) {
                        if (row[i] == null || row[i].length() <= 0) continue;
                        if (i > this.answerKeys.length) continue;
                        if (answerOption.type == AnswerOption.AnswerOptionType.DECIMAL) {
                            // Decimal answers are kept as a range JSON payload, not as marked
                            // values.
                            String decimalRange = AnswerCodec.toDecimalRangeJson(row[i]);
                            ((AnswerOptionKey) this.answerKeys[i - 1].getAnswerOptionKeys().get(questionNumber - 1)).setMarkedPayload(decimalRange);
                        } else if (answerOption.type == AnswerOption.AnswerOptionType.SUBJECTIVE) {
                            // Subjective questions are not read from the file.
                            continue;
                        } else {
                            // Other types are turned into a bubble array from the cell text, using
                            // the option's type, payload and label profile to map labels to
                            // positions.
                            boolean[] markValues = AnswerCodec.parseMarkedValues(row[i], answerOption.type, answerOption.payload, labels);
                            ((AnswerOptionKey) this.answerKeys[i - 1].getAnswerOptionKeys().get(questionNumber - 1)).setMarkedValues(markValues);
                        }
                    }
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent("ImportCsvSuccess", null);

        } catch (Exception e) {
            FirebaseAnalytics.getInstance(context).logEvent("ImportCsvError", null);
        }

    }

    /**
     * Writes the given keys (null when clearing) into the template and re-saves the stored record;
     * if that record is gone only the in-memory template changes.
     */
    public final void saveAnswerKeys(AnswerSetKey[] answerKeys) {
        template.setAnswerKeys(answerKeys);
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
        if (templateDataJsonModel != null) {
            templateDataJsonModel.setSheetTemplate(template);
            TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);
        }
    }

    /**
     * Each refresh installs a listener that switches selectedExamSet and redraws the list for that
     * set. With one set the selector is hidden; otherwise the labels array needs at least
     * examSetCount entries, and the current selection is restored after the adapter is replaced.
     */
    public final void setupExamSetSpinner(int examSetCount, String[] examSetLabels) {

        LinearLayout examSetLayout = findViewById(R.id.layout_examSets);
        Spinner examSetSpinner = findViewById(R.id.spinner_selectSet);
        examSetSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedExamSet = position + 1;
                showKeyList(answerKeys[selectedExamSet - 1].getAnswerOptionKeys(), template.getAnswerOptions());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (examSetCount == 1) {
            examSetLayout.setVisibility(View.GONE);
        } else {
            String[] spinnerList = new String[examSetCount];
            for (int i = 0; i < examSetCount; i++) {
                spinnerList[i] = examSetLabels[i];
            }
            ArrayAdapter<String> examSetsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, spinnerList);
            examSetSpinner.setAdapter(examSetsAdapter);
            examSetSpinner.setSelection(selectedExamSet - 1);

        }
    }

    /**
     * Copies the unsaved answerKeys into the template so the export matches the screen, without
     * writing them to storage; the PDF radio picks downloadKey, anything else the CSV export.
     */
    public final void showDownloadKeyDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.dialog_download_key_mode, null);
        builder.setView(alertLayout);
        builder.setTitle(R.string.select_file_format);
        RadioButton pdfButton = alertLayout.findViewById(R.id.radioButton_pdf);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                template.setAnswerKeys(answerKeys);
                if (pdfButton.isChecked()) {
                    downloadKey();
                } else {
                    downloadKeyCsv();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The dialog's import button opens the file chooser, whose result returns to onActivityResult.
     */
    public final void showImportKeyDialog() {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object resultData) {
                chooseImportFile();
            }
        };

        DialogHelper.showDialog(context, actionCallback, R.string.msg_import_key_csv, R.string.msg_import_key_csv_file, R.string.import_file, 0, 0, 0);
    }

    /**
     * Returns false at the first unanswered question, after a toast naming it; a negative set
     * leaves out the set label, otherwise the label at set - 1 is added, so set 2 shows labels[1].
     * Decimal keys need a payload, other bubble keys need at least one true value. A subjective
     * key that carries a payload also fails, but without a toast.
     */
    public final boolean isKeySetComplete(AnswerSetKey key, int set) {
        for (AnswerOptionKey optionKey : key.getAnswerOptionKeys()) {
            if (optionKey.getType() == AnswerOption.AnswerOptionType.DECIMAL) {
                if (optionKey.getMarkedPayload() == null) {
                    if (set < 0) {
                        OmrEvaluatorUtils.showTextToast(context, getResources().getString(R.string.set_answer_for_que) + " " + optionKey.getQuestionNumber(), R.drawable.ic_error, R.drawable.toast_red);
                    } else {
                        OmrEvaluatorUtils.showTextToast(context, getResources().getString(R.string.set_answer_for_que) + " " + optionKey.getQuestionNumber() + " " + getResources().getString(R.string.for_set) + " " + template.getLabelProfile().getExamSetLabels()[set - 1], R.drawable.ic_error, R.drawable.toast_red);
                    }
                    return false;
                }
                continue;
            }
            if (optionKey.getType() == AnswerOption.AnswerOptionType.SUBJECTIVE) {
                if (optionKey.getMarkedPayload() != null) {
                    return false;
                }
                continue;
            }
            boolean[] markedValues = optionKey.getMarkedValues();
            boolean containsTrue = false;
            for (int i = 0; i < markedValues.length; i++) {
                containsTrue = containsTrue || markedValues[i];
            }
            if (!containsTrue) {
                if (set < 0) {
                    OmrEvaluatorUtils.showTextToast(context, getResources().getString(R.string.set_answer_for_que) + " " + optionKey.getQuestionNumber(), R.drawable.ic_error, R.drawable.toast_red);
                } else {
                    OmrEvaluatorUtils.showTextToast(context, getResources().getString(R.string.set_answer_for_que) + " " + optionKey.getQuestionNumber() + " " + getResources().getString(R.string.for_set) + " " + template.getLabelProfile().getExamSetLabels()[set - 1], R.drawable.ic_error, R.drawable.toast_red);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * answersModified is set for every result, including a cancelled scan or chooser, so leaving
     * afterwards offers to save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        answersModified = true;

        if (requestCode == SCAN_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK && data != null) {
                // scanned
                ResultDataJsonModel resultItem = (ResultDataJsonModel) data.getExtras().getSerializable("RESULT_DATA");
                // The scan result is rebuilt against the current template, and its exam set
                // decides which key set receives the scanned marks; each answer value replaces the
                // marks at its question number minus one.
                ResultItem responseDataJsonModel = resultItem.getResultItem(template);
                selectedExamSet = responseDataJsonModel.getExamSet();
                // A sheet with no readable set reports less than 1, so the marks go to set 1.
                if (selectedExamSet < 1)
                    selectedExamSet = 1;
                for (AnswerValue value : responseDataJsonModel.getAnswerValue2s()) {
                    ((AnswerOptionKey) answerKeys[selectedExamSet - 1].getAnswerOptionKeys().get(value.getQuestionNumber() - 1)).setMarkedValues(value.getMarkedValues());
                }
                refreshView();

            }
        }
        // Request code 4 is the CSV chosen in chooseImportFile; if the file cannot be opened
        // nothing is imported, but the screen is still redrawn.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Uri selectedFile = data.getData();
            try {
                InputStream is = context.getContentResolver().openInputStream(selectedFile);
                importKeyCsv(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            answersModified = true;
            refreshView();
        }
    }

    /**
     * Hardware back follows the same rule as up navigation.
     */
    @Override
    public void onBackPressed() {
        if (answersModified) {
            showSaveChangesDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The buttons are looked up before their setup calls, and loadTemplate runs last because
     * refreshView enables saveButton and needs the views in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_answer_sheet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        saveButton = findViewById(R.id.button_save);
        clearAllButton = findViewById(R.id.button_clear_all);
        setupClearButton();
        setupSaveButton();
        loadTemplate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_key, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // When permission is missing, checkCameraPermission asks for it and the scan starts
            // from onRequestPermissionsResult instead.
            case R.id.action_scan_key:
                if (checkCameraPermission())
                    startScanPaper();
                return true;
            case R.id.action_download_keys:
                showDownloadKeyDialog();
                return true;
            case R.id.action_import_key:
                showImportKeyDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the scan only when the first result is a grant and the code is the camera request
     * from checkCameraPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PERMISSION_REQUEST_CODE == requestCode) {
                startScanPaper();
            }
        }
    }

    /**
     * Runs after onCreate and on every return, such as from the scanner or a chooser, redrawing
     * from answerKeys so edits are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * A single set is checked without a set label in its messages. With several sets the set on
     * screen is checked first so its gap is reported before others, then every set is checked in
     * order, the selected one again; with set 2 selected and gaps in sets 1 and 2, the toast names
     * set 2.
     */
    public final boolean validateAllKeySets(AnswerSetKey[] answerKeys) {
        if (answerKeys.length == 1) {
            return isKeySetComplete(answerKeys[0], -1);
        } else {
            if (!isKeySetComplete(answerKeys[selectedExamSet - 1], selectedExamSet)) {
                return false;
            }
            for (int i = 0; i < answerKeys.length; i++) {
                if (!isKeySetComplete(answerKeys[i], i + 1)) {
                    return false;
                }
            }
        }
        return true;
    }
}
