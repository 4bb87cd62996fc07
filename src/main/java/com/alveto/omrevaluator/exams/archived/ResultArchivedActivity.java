/*
 * Shows the results of one archived exam. It reads a stored .exm file, first downloading it from
 * Firebase Storage when it is missing and the intent marks it cloud-synced. It then turns each
 * stored result into a ResultDataJsonModel plus a graded, ranked ResultRow, and pairs the two by
 * roll number into the list behind the ListView. That list is sorted in place by the header filter
 * and handed to other screens through ArchivedData, which onDestroy clears. The options menu
 * exports it as an Excel sheet or an answer-key file, or lists absentees. The ARCHIVE_ID and
 * EXAM_ID intent extras drive loading, which runs from onCreate and again on every
 * swipe-to-refresh.
 */
package com.alveto.omrevaluator.exams.archived;

import com.alveto.omrevaluator.templateui.ViewTemplateActivity;
import com.alveto.omrevaluator.exams.analysis.AnalysisActivity;
import com.alveto.omrevaluator.more.ProductAndServicesActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.exams.models.MessageResultExcel;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ExmVersions.ResultDataV1;
import com.alveto.omrevaluator.serializable.ResultData;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.util.DataModels.SortResultList;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import unnamed.ActionCallback;
import unnamed.ArchivedData;
import unnamed.ArchivedResultEntry;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.DialogHelper;
import unnamed.EmailSendTask;
import unnamed.ExamCopyDialog;
import unnamed.ExamFileCodec;
import unnamed.FileOpener;
import unnamed.FilterCallback;
import com.google.firebase.auth.FirebaseUser;
import unnamed.FullScreenDialog;
import unnamed.KeyCsvTask;
import unnamed.KeysExcelTask;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.ResultAdapter;
import unnamed.ResultCalculator;
import unnamed.ResultCallback;
import unnamed.ResultFilter;
import unnamed.ResultFilterDialog;
import unnamed.ResultRow;
import unnamed.ResultRowBuilder;
import unnamed.AbsenteesAdapter;
import unnamed.ExcelCountUploader;

/**
 * Screen state lives in public fields that the inner ExcelExportTask and the listener callbacks
 * read directly, so they share the same results list and sheet template.
 */
public class ResultArchivedActivity extends BaseActivity {

	public ListView listView;
	/**
	 * After a load this holds ArchivedResultEntry pairs, each a result model with its ResultRow.
	 * applyFilterAndSort reorders it in place, and list positions index into it.
	 */
	public ArrayList results = new ArrayList<ArchivedResultEntry>();
	/**
	 * Null means no user filter, so sorting falls back to rank ascending and the applied-filter
	 * strip is hidden.
	 */
	public ResultFilter filter;
	public ExamId examId = null;
	public ResultAdapter adapter;
	public SheetTemplate2 sheetTemplate;
	public TextView maxMarksView;
	/**
	 * Filled from ResultCalculator.computeTotalPercent on a successful parse and shown in the
	 * header as the total marks.
	 */
	public double totalMaxMarks;
	/**
	 * Device identifier read in onCreate and passed to EmailSendTask when a report is emailed.
	 */
	public String androidId = "";
	public TextView sheetCountView;
	public ResultArchivedActivity self = this;
	public ViewGroup headerView;
	public SwipeRefreshLayout swipeRefresh;
	public String archiveId = null;
	/**
	 * From the CLOUD_SYNCED extra. When the local .exm file is missing, it decides between
	 * downloading from storage and showing a not-found dialog.
	 */
	public boolean cloudSynced = false;
	/**
	 * Shared spinner used only for email sending. ExcelExportTask creates its own dialog instead
	 * of this one.
	 */
	public ProgressDialog progressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the exam, template and results that this screen stored for the report, analysis
		// and sheet screens it opened.
		ArchivedData.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar's up arrow just closes this screen instead of navigating to a parent.
		finish();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archived_result);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_archived_result_exams);
		setSupportActionBar(toolbar);
		// Captured once here so a later email request can carry the device id.
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		archiveId = getIntent().getStringExtra("ARCHIVE_ID");
		if (archiveId == null)
			finish();
		// Only an initial value; parseArchiveFile replaces examId with the one read from the
		// archive file.
		examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
		if (examId == null) {
			finish();
			return;
		}

		// Defaults to false, so without the extra a missing local file is reported instead of
		// downloaded.
		cloudSynced = getIntent().getBooleanExtra("CLOUD_SYNCED", false);

		toolbar.setSubtitle(examId.getClassName());

		// Views must exist before loading, because loadArchiveFile and refreshView use
		// swipeRefresh and the header text views at once.
		initViews();
		loadArchiveFile(archiveId);

		// Depends on headerView, which initViews inflates.
		setupFilterListeners();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_archive_result, menu);
		// Users without an active purchase never see the Excel download item. The other export
		// actions stay visible.
		if(!OmrEvaluatorUtils.hasActivePurchase(self))
			menu.findItem(R.id.action_download_excel).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_download_excel:
			promptExcelDownload();
			return true;
		case R.id.action_download_keys:
			showKeyFormatDialog();
			return true;
		case R.id.action_view_absentees:
			showAbsenteesDialog();
			return true;
		case R.id.action_view_analysis:
			openAnalysis();
			return true;
		case R.id.action_view_sheet:
			openSheetView();
			return true;
		case R.id.action_copy_to_active:
			// The dialog receives the archive id and handles the copy itself; nothing on this
			// screen changes.
			new ExamCopyDialog(self, archiveId);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView_archiveResult);
		progressDialog = new ProgressDialog(self, R.style.DialogAlert);
		// Pulling to refresh reloads the same archive id from disk, or from the cloud if the file
		// is gone.
		swipeRefresh = (SwipeRefreshLayout) (findViewById(R.id.swipe_refresh));
		swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadArchiveFile(archiveId);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view added below, so it is ignored and every later
				// position is shifted down by one to index results.
				if (position < 1) return;
				// The report screen reads its data from ArchivedData, so it must be stored before
				// startActivity. The stored list is in the current sort order, matching the passed
				// index.
				ArchivedData.store(examId, sheetTemplate, results);
				Intent intent = new Intent(self, StudentReportArchiveActivity.class);
				intent.putExtra("SELECTED_POSITION", position - 1);
				startActivity(intent);
			}
		});

		// Added as a list header rather than kept apart from the list, so it scrolls with the rows
		// and takes list position 0.
		headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_report_list, null);
		listView.addHeaderView(headerView);
		this.maxMarksView = (TextView) headerView.findViewById(R.id.textView_maxMarks);
		this.sheetCountView = (TextView) headerView.findViewById(R.id.textView_sheetScan_count);
	}

	/**
	 * Reads the sort key and order from the filter, shows them as a label such as "Marks -
	 * Descending" in the header, then sorts results in place. With no filter, the order is rank
	 * ascending and the label is hidden.
	 */
	private void applyFilterAndSort() {
		SortResultList.ResultSortBy resultSortBy = 	SortResultList.ResultSortBy.RANK;
		boolean ascending = true;
		if (this.filter != null) {
			resultSortBy = filter.sortBy;
			ascending = filter.ascending;
			headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);
			TextView appliedFilter = (TextView) headerView.findViewById(R.id.text_view_active_filter);
			// Any sort key other than rank, marks or name is labelled as roll number.
			appliedFilter.setText((filter.sortBy == SortResultList.ResultSortBy.RANK ? getResources().getString(R.string.rank)
							: filter.sortBy == SortResultList.ResultSortBy.MARK ? getResources().getString(R.string.marks)
							: filter.sortBy == SortResultList.ResultSortBy.NAME ? getResources().getString(R.string.name)
							: getResources().getString(R.string.roll_no))+ " - "+(filter.ascending ? getResources().getString(R.string.ascending) : getResources().getString(R.string.descending)
					));

		} else {
			headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
		}

		// Now sort
		if (results != null && results.size() > 0) {
			SortResultList sortResultList = new SortResultList();
			sortResultList.sortResultList(resultSortBy, results, ascending);

		}
	}

	private void setupFilterListeners() {
		headerView.findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing drops back to the default rank-ascending order on the next refresh.
				ResultArchivedActivity.this.filter = null;
				ResultArchivedActivity.this.refreshView();
			}
		});

		headerView.findViewById(R.id.imageButton_filter_reports).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is opened with the current filter. Its callback result is applied
				// only when it is a ResultFilter, and any other object leaves the current filter
				// in place.
				new ResultFilterDialog(self, ResultArchivedActivity.this.filter, new FilterCallback() {
					@Override
					public void onFilterApplied(Object z) {
						if (z instanceof ResultFilter) {
							ResultArchivedActivity.this.filter = (ResultFilter) z;
							ResultArchivedActivity.this.refreshView();
						}
					}
				}).show();
			}
		});
	}

	private void promptExcelDownload() {
		// Stops here with a dialog when there are no results or no answer key.
		if (!hasReportsAndKey()) return;

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// Nothing happens when nobody is signed in; the dialog takes the user's email and display
		// name.
		if (user != null)
			showExcelModeDialog(user.getEmail(), user.getDisplayName());
	}

	/**
	 * Returns false and shows a dialog when results is empty, or when the template has no
	 * answer-key array, an empty one, or a null first key. Only the first key is checked.
	 */
	private boolean hasReportsAndKey() {
		if (results.size() < 1) {
			DialogHelper.showDialog(self, null, 0, R.string.msg_no_report_found, R.string.close, 0, 0, 0);
			return false;
		}
		if (sheetTemplate.getAnswerKeys() == null || sheetTemplate.getAnswerKeys().length == 0 || sheetTemplate.getAnswerKeys()[0] == null) {
			DialogHelper.showDialog(self, null, 0, R.string.msg_no_answer_key_found, R.string.close, 0, 0, 0);
			return false;
		}
		return true;
	}

	/**
	 * Runs an ExcelCountUploader check before building the sheet. Status 200 with success builds
	 * and opens the file. Status 218 with success offers to buy cloud storage. Any other outcome
	 * offers a retry with the same includeAbsent choice.
	 */
	public final void downloadExcelReport(boolean includeAbsent) {
		final ProgressDialog progress = new ProgressDialog(self);
		progress.setMessage(getString(R.string.msg_create_excel_report));
		progress.show();
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(boolean success, int statusCode, Object data) {
				// The waiting dialog closes on every outcome before the branches run.
				progress.dismiss();
				if (success && statusCode == 200) {
					// Create the Excel file and open it
					ExcelExportTask excelExportTask = new ExcelExportTask();
					// With openFileAfter set, the task writes an .xls file and opens it rather
					// than emailing the rows.
					excelExportTask.openFileAfter = true;
					excelExportTask.includeAbsent = includeAbsent;
					excelExportTask.execute();

				} else if (success && statusCode == 218) {
					ActionCallback callback2 = new ActionCallback() {
						@Override
						public void onAction(Object action) {
							// Only the "BUY" action opens the products screen; any other choice
							// just closes the dialog.
							if("BUY".equals(action)) {
								Intent intent = new Intent(self, ProductAndServicesActivity.class);
								startActivity(intent);
							}
						}
					};
					DialogHelper.showDialog(self, callback2, R.string.buy_cloud_storage, R.string.msg_excel_report_download, R.string.buy, R.string.cancel, 0, 0);
					FirebaseAnalytics.getInstance(self).logEvent("ExcelLimit", null);
				} else {
					showExcelDownloadError(includeAbsent);
					FirebaseAnalytics.getInstance(self).logEvent("ExcelDownloadError", null);
				}
			}
		};
		// The uploader gets this callback, and the export starts only from inside onResult.
		ExcelCountUploader ecUploader = new ExcelCountUploader(self, callback);
	}

	private void showExcelDownloadError(boolean includeAbsent) {
		ActionCallback actionCallback = new ActionCallback() {
			@Override
			public void onAction(Object o) {
				// Retry calls downloadExcelReport again, so the count check runs again before any
				// file is built.
				downloadExcelReport(includeAbsent);
			}
		};
		DialogHelper.showDialog(self, actionCallback, R.string.error, R.string.msg_error_excel_download,
				R.string.retry, R.string.cancel, 0, R.drawable.icon_alerttriangle);
	}

	private void showAbsenteesDialog() {
		final FullScreenDialog dialog = new FullScreenDialog(self);
		dialog.setContentView(R.layout.dialog_view_absentees);
		final ListView absenteesListView = (ListView) dialog.findViewById(R.id.listView_absentees);
		// Built before the title so the count in the title matches the rows shown.
		ArrayList absentees = buildAbsenteeRows();
		TextView absenteeTitle = (TextView) dialog.findViewById(R.id.textView_absentees);
		absenteeTitle.setText(getString(R.string.absentees)+" - "+absentees.size());
		AbsenteesAdapter absenteeAdapter = new AbsenteesAdapter(self,absentees);
		absenteesListView.setAdapter(absenteeAdapter);
		dialog.findViewById(R.id.button_close_absentees).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * Copies results into a new list and sorts that copy by roll number, so the displayed order is
	 * untouched. It then walks the copy and moves class students whose roll numbers appear in no
	 * result into four-column rows. The columns hold the grade (empty here), an empty cell, the
	 * roll number and the name.
	 */
	private ArrayList buildAbsenteeRows() {
		ArrayList absentees = new ArrayList();
		SortResultList sortResultList = new SortResultList();
		ArrayList tmpResults = new ArrayList<ArchivedResultEntry>();
		for(Object obj: results) {
			tmpResults.add((ArchivedResultEntry) obj);
		}
		sortResultList.sortResultList(SortResultList.ResultSortBy.ROLLNO,tmpResults,true);
		final int NO_OF_COLS = 4;
		String GRADE = "";
		// This student list is consumed: addMissingRowsBefore removes each student it matches or
		// records.
		ArrayList<StudentDataModel> students = ClassRepository.getInstance(self).getStudents(examId.getClassName());
		for(int i=0;i < tmpResults.size();i++) {
			ArchivedResultEntry resultEntry = (ArchivedResultEntry) tmpResults.get(i);int rollno = resultEntry.getResult().getRollNo();
			addMissingRowsBefore(absentees,students,rollno,NO_OF_COLS,GRADE);

		}
		// Students left after the last result's roll number are all absent.
		addRemainingAbsentRows(absentees,students,NO_OF_COLS,GRADE);
		
		return absentees;
	}

	// Moves students (sorted by roll number) below the given roll number into the absentee rows; drops the student with that roll number
	public final void addMissingRowsBefore(ArrayList absentees, ArrayList<StudentDataModel> students, int rollno, int NO_OF_COLS, String GRADE) {
		// Stops with nothing to do when every student has already been consumed.
		if(students.size()< 1) return;

		if(students.get(0).getRollNO() == rollno) {
			students.remove(0);
			return;
		}

		// When the first student's roll number is higher than rollno, nothing is removed; that
		// student waits for a later result or for addRemainingAbsentRows. Example: students
		// 1,2,3,5 and results 2,5 record rows for 1 and 3 and remove 2 and 5.
		if(students.get(0).getRollNO() < rollno) {
			String[] row = new String[NO_OF_COLS];
			for(int j=0;j<NO_OF_COLS;j++)
				row[j] = "";
			row[0] = GRADE;
			row[2] = ""+students.get(0).getRollNO();
			row[3] = students.get(0).getStudentName();
			absentees.add(row);

			students.remove(0);

			// Recursion repeats the check on the new first student, so one call can record several
			// absentees in a row.
			addMissingRowsBefore(absentees,students,rollno,NO_OF_COLS,GRADE);
		}
	}

	/**
	 * Adds a row for every student still in the list. The list is not changed.
	 */
	public final void addRemainingAbsentRows(ArrayList absentees, ArrayList<StudentDataModel> students, int NO_OF_COLS, String GRADE) {
		for(int i=0;i<students.size();i++) {
			String[] row = new String[NO_OF_COLS];
			for(int j=0;j<NO_OF_COLS;j++)
				row[j] = "";
			row[0] = GRADE;
			row[2] = ""+students.get(i).getRollNO();
			row[3] = students.get(i).getStudentName();
			absentees.add(row);
		}
	}

	/**
	 * For each non-null model, gets its ResultItem under the template, then counts correct,
	 * incorrect and unattempted answers. It takes the total marks and looks up a grade from the
	 * template's grade levels.
	 */
	public final ArrayList buildResultRows(SheetTemplate2 sheetTemplate2, ArrayList results) {
		ArrayList resultRows = new ArrayList();
		for (Object obj : results) {
			ResultDataJsonModel result = (ResultDataJsonModel) obj;
			if (result == null) continue;
			ResultItem resultItem = result.getResultItem(sheetTemplate2);
			int correct = ResultCalculator.countCorrect(resultItem);
			int incorrect = ResultCalculator.countIncorrect(resultItem);
			int unanswered = ResultCalculator.countUnattempted(resultItem);
			double marksScored = resultItem.getTotalMarks();
			String grade = ResultCalculator.findGrade(marksScored, sheetTemplate2.getGradeLevels());
			ResultRow resultRow = new ResultRow(result.getRollNo(), marksScored, grade, correct, incorrect, unanswered, result.isSmsSent(), result.isSynced(), result.isPublished());
			resultRows.add(resultRow);
		}
		// Ranks are assigned only after all rows exist, because they depend on the whole list and
		// the template's ranking method.
		ResultCalculator.assignRanks(resultRows, sheetTemplate2.getRankingMethod());
		addStudentNames(resultRows);
		return resultRows;
	}

	/**
	 * Looks each roll number up in the exam's class. A row whose student is not found gets the
	 * placeholder name, and absent is set to false only for rows that matched.
	 */
	private void addStudentNames(ArrayList resultRows) {
		for (Object obj : resultRows) {
			ResultRow resultRow = (ResultRow) obj;
			StudentDataModel student = ClassRepository.getInstance(self).getStudent(resultRow.getRollNo(), examId.getClassName());
			if (student != null) {
				resultRow.setStudentName(student.getStudentName());
				resultRow.setAbsent(false);
			} else
				resultRow.setStudentName(" - - - ");
		}
	}

	/**
	 * Looks for <id>.exm in the archive folder under the app's external files directory. If it
	 * exists, it is parsed. If not, it is downloaded when the archive is cloud-synced, and
	 * otherwise an error dialog closes the screen. The refresh spinner starts here and is stopped
	 * by whichever path ends the load.
	 */
	public final void loadArchiveFile(String id) {
		swipeRefresh.setRefreshing(true);

		String fileName = id + ".exm";
		File folder = new File(getApplicationContext().getExternalFilesDir(Constants.STORAGE_DIR), Constants.ARCHIVE_FOLDER);
		// Makes sure the folder exists so the download path below can write into it.
		if (!folder.exists())
			folder.mkdirs();
		File file = new File(folder, fileName);
		if (!file.exists()) {
			if(cloudSynced)
				downloadArchiveFromCloud(id);
			else {
				ActionCallback actionCallback = new ActionCallback() {
					@Override
					public void onAction(Object o) {
						finish();
					}
				};
				DialogHelper.showDialog(self, actionCallback, R.string.error, R.string.msg_archived_exm_file_not_found, R.string.close, 0, 0, R.drawable.icon_alerttriangle);
			}
		} else {
			parseArchiveFile(file);
		}
	}

	/**
	 * Fetches ARCHIVE_FOLDER/<user uid>/<id>.exm from Firebase Storage into the same local path
	 * that loadArchiveFile checks. On success it calls loadArchiveFile again, which then finds and
	 * parses the file. With no signed-in user, it stops with a failure toast.
	 */
	public final void downloadArchiveFromCloud(final String id) {
		FirebaseStorage storageClient = FirebaseStorage.getInstance();
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null || storageClient == null) {
			swipeRefresh.setRefreshing(false);
			OmrEvaluatorUtils.showResToast(self, R.string.download_fail, R.drawable.ic_error, R.drawable.toast_red);
			return;
		}
		File folder = new File(getApplicationContext().getExternalFilesDir(Constants.STORAGE_DIR), Constants.ARCHIVE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String path = id + ".exm";
		File destFile = new File(folder, path);
		FileDownloadTask task = storageClient.getReference()
				.child(Constants.ARCHIVE_FOLDER + "/" + user.getUid() + "/" + path)
				.getFile(destFile);
		swipeRefresh.setRefreshing(true);
		// Failure only stops the spinner and shows a toast; the list keeps whatever it showed
		// before.
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				swipeRefresh.setRefreshing(false);
				OmrEvaluatorUtils.showResToast(self, R.string.download_fail, R.drawable.ic_error, R.drawable.toast_red);
			}
		}).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
				swipeRefresh.setRefreshing(false);
				loadArchiveFile(id);
			}
		}).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot task) {

			}
		});
	}

	/**
	 * Reads the whole file into a byte array and decodes it with ExamFileCodec. From the decoded
	 * data it takes the template, exam id and stored results. Each result is wrapped in a
	 * ResultDataJsonModel flagged false for the two trailing booleans, then paired with its
	 * computed ResultRow.
	 */
	public final void parseArchiveFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ExamDataV1 examData;
			try {
				examData = ExamFileCodec.readExamFile(IOUtils.toByteArray(in));
			} finally {
				// The stream is closed even if decoding throws; the outer catch then reports the
				// error.
				in.close();
			}
			if(examData != null) {
				sheetTemplate = examData.getSheetTemplate2();
				ArrayList<ResultDataV1> resultDataV1s = examData.getResults();
				// The exam id from the file overrides the one from the intent, and every model
				// below takes its name, class and date from it.
				examId = examData.getExamId();
				ArrayList resultDataJsonModels = new ArrayList();
				for (ResultDataV1 result : resultDataV1s) {
					ResultDataJsonModel r = new ResultDataJsonModel(examId.getExamName(), result.getRollno(),
							examId.getClassName(), examId.getExamDate(), result.getResultItem2(), false, false);
					resultDataJsonModels.add(r);
				}
				// Rows are built from the same models that are paired with them, so the two lists
				// normally have equal length.
				results = pairResults(resultDataJsonModels, buildResultRows(examData.getSheetTemplate2(), resultDataJsonModels));
				totalMaxMarks = ResultCalculator.computeTotalPercent(sheetTemplate);
			} else {
				// A null decode result keeps the previous results and totals, shows a toast and
				// still refreshes the view.
				OmrEvaluatorUtils.showResToast(self, R.string.reports_not_found, R.drawable.ic_error, R.drawable.toast_red);
				swipeRefresh.setRefreshing(false);
				refreshView();
				return;
			}

		} catch (Exception e) {
			// Any read or decode exception shows the same toast, then falls through to stop the
			// spinner and refresh with the previous data.
			OmrEvaluatorUtils.showResToast(self, R.string.reports_not_found, R.drawable.ic_error, R.drawable.toast_red);
		}
		swipeRefresh.setRefreshing(false);
		refreshView();
	}

	// Pairs each result model with its result row, both sorted by roll number
	public final ArrayList pairResults(ArrayList listA, ArrayList listB) {
		// Pairing is by index after both sorts, so the two lists must hold the same roll numbers.
		// A size mismatch returns an empty list, and the header count shows "---".
		ArrayList paired = new ArrayList();

		SortResultList sortResultList = new SortResultList();
		sortResultList.sortResultItems(SortResultList.ResultSortBy.ROLLNO, listB, true);

		sortResultList.sortModelsByRollNo(listA, true);

		if (listA.size() != listB.size())
			return paired;
		for (int i = 0; i < listA.size(); i++) {
			paired.add(new ArchivedResultEntry((ResultDataJsonModel) listA.get(i), (ResultRow) listB.get(i)));
		}
		return paired;
	}

	public final void openAnalysis() {
		// The analysis screen gets the exam id and type in the intent, while the template and
		// results pass through ArchivedData.
		ArchivedData.store(examId, sheetTemplate, results);
		Intent intent = new Intent(self, AnalysisActivity.class);
		intent.putExtra("EXAM_ID", examId);
		intent.putExtra("EXAM_TYPE", "ARCHIVED");
		startActivity(intent);
	}

	/**
	 * Reuses the shared progressDialog. Its cancel button stops the given task when one is passed
	 * and then dismisses the dialog.
	 */
	public final void showEmailProgress(final EmailSendTask task) {
		progressDialog.setMessage(getString(R.string.sending_email));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (task != null)
							task.cancel();
						dialog.dismiss();
					}
				});
		progressDialog.show();

	}

	public final void refreshView() {
		applyFilterAndSort();
		// These initial texts are replaced below, so the header ends up showing only the bare
		// count and total.
		sheetCountView.setText(getString(R.string.sheet_scanned) + " : " + 0);
		maxMarksView.setText(getString(R.string.total_marks) + " : " + totalMaxMarks);
		if (results != null && results.size() > 0) {
			// A new adapter is created on every refresh so the list reflects the latest in-place
			// sort.
			adapter = new ResultAdapter(self, results);
			listView.setAdapter(adapter);
			// The count is the number of paired entries, not the number of class students.
			sheetCountView.setText("" + results.size());
		} else {
			sheetCountView.setText("---");
		}
		maxMarksView.setText("" + totalMaxMarks);

	}

	/**
	 * Asks whether absent students should be included, then starts downloadExcelReport with that
	 * choice. There is no negative button; dismissing the dialog does nothing.
	 */
	public final void showExcelModeDialog(String userEmail, String userName) {
		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(self,
				R.style.Material_Alert_Dialog_1);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_select_mode_for_excel, null);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setTitle(R.string.download_excel);
		final CheckBox includeAbsent = (CheckBox) dialogView.findViewById(R.id.checkbox_includeAbsent);

		dialogBuilder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The checkbox is read when Next is pressed, not when the dialog opens.
				downloadExcelReport(includeAbsent.isChecked());
				dialog.dismiss();
			}
		});

		AlertDialog finalDialog = dialogBuilder.create();
		finalDialog.show();
	}

	public final void showKeyFormatDialog() {
		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(self,
				R.style.Material_Alert_Dialog_1);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_download_key_mode, null);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setTitle(R.string.select_file_format);
		final RadioButton radioButtonPdf = (RadioButton) dialogView.findViewById(R.id.radioButton_pdf);

		dialogBuilder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A checked radioButton_pdf sends the export to KeysExcelTask; any other choice
				// goes to KeyCsvTask.
				if (radioButtonPdf.isChecked())
					downloadKeysExcel();
				else
					downloadKeysCsv();
				dialog.dismiss();
			}
		});

		AlertDialog finalDialog = dialogBuilder.create();
		finalDialog.show();
	}

	public final void downloadKeysExcel() {
		// Requires a loaded template with at least one answer key, otherwise it only shows a
		// toast.
		if (sheetTemplate == null || sheetTemplate.getAnswerKeys() == null || sheetTemplate.getAnswerKeys().length <= 0) {
			OmrEvaluatorUtils.showResToast(self, R.string.answer_key_not_set, R.drawable.ic_error,
					R.drawable.toast_red);
			return;
		}

		new KeysExcelTask(self, examId, sheetTemplate).execute();
		FirebaseAnalytics.getInstance(self).logEvent("DownloadKey_Archived", null);
	}

	public final void downloadKeysCsv() {
		// Uses the same answer-key check as the Excel export before starting the CSV task.
		if (sheetTemplate == null || sheetTemplate.getAnswerKeys() == null || sheetTemplate.getAnswerKeys().length <= 0) {
			OmrEvaluatorUtils.showResToast(self, R.string.answer_key_not_set, R.drawable.ic_error,
					R.drawable.toast_red);
			return;
		}

		new KeyCsvTask(self, examId, sheetTemplate).execute();
		FirebaseAnalytics.getInstance(self).logEvent("DownloadKey_Archived_Csv", null);
	}

	/**
	 * Builds a subject from the exam name and date, then wraps the rows, email, subject, app
	 * version and mobile into a ResultData. That goes to an EmailSendTask with a Volley queue for
	 * the default server host and the device id. The callback toasts success on status 200 with
	 * data, offers cloud storage on 218, and otherwise shows an error toast.
	 */
	public final void emailExcelReport(final String[][] excelData, String emailId, String mobile, final boolean includeAbsent) {
		showEmailProgress(null);
		// In the name, characters other than letters, digits, underscore and hyphen become
		// underscores. In the date, hyphens are replaced as well. Example: "Unit Test" with date
		// "10-5" gives "Unit_Test_10_5_Result".
		String subjectName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_");
		subjectName = subjectName + "_" + examId.getExamDate().replaceAll("[^a-zA-Z0-9_]", "_");
		subjectName += "_Result";
		int appVersion = 0;
		try {
			// Falls back to version 0 when the package lookup fails.
			appVersion = self.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		MessageResultExcel message = new MessageResultExcel(emailId, 0, excelData, subjectName, appVersion);
		RequestQueueBuilder requestQueueBuilder = new RequestQueueBuilder(this,
				OmrEvaluatorUtils.getDefaultServerHost());
		RequestQueue requestQueue = requestQueueBuilder.build();
		ResultCallback finalCallback = new ResultCallback() {
			@Override
			public void onResult(boolean success, int statusCode, Object data) {
				progressDialog.dismiss();
				if (data != null && statusCode == 200) {
					OmrEvaluatorUtils.showResToast(self, R.string.email_sent, R.drawable.ic_tick_white,
							R.drawable.toast_blue);
					FirebaseAnalytics.getInstance(self).logEvent("ExcelEmailSuccessArchive", null);
				} else if (data != null && statusCode == 218) {
					ActionCallback  callback = new ActionCallback() {
						@Override
						public void onAction(Object action) {
							// As with the Excel download, only a "BUY" action opens the products
							// screen.
							if("BUY".equals(action)) {
								Intent intent = new Intent(self, ProductAndServicesActivity.class);
								startActivity(intent);
							}
						}
					};
					DialogHelper.showDialog(self, callback, 0, R.string.msg_excel_report_download, R.string.buy, R.string.cancel, 0, 0);
				}
					else {
					OmrEvaluatorUtils.showResToast(self, R.string.email_send_error, R.drawable.ic_error,
							R.drawable.toast_red);
					progressDialog.dismiss();
					FirebaseAnalytics.getInstance(self).logEvent("ExcelEmailErrorArchive", null);
				}
			}
		};

		EmailSendTask emailSendTask = new EmailSendTask(
				new ResultData(message.emailId, message.data, message.subjectName, message.appVersion, mobile),
				requestQueue, androidId, finalCallback);
		showEmailProgress(emailSendTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on return from the report, analysis and sheet screens, redrawing the list in its
		// current sort order.
		refreshView();

	}

	public final void openSheetView() {
		// The sheet viewer, like analysis, reads the template and results from ArchivedData, and
		// gets the exam id and type in the intent.
		ArchivedData.store(examId, sheetTemplate, results);
		Intent intent = new Intent(self, ViewTemplateActivity.class);
		intent.putExtra("EXAM_ID", examId);
		intent.putExtra("EXAM_TYPE", "ARCHIVED");
		startActivity(intent);
	}

	/**
	 * Builds the report rows off the main thread with ResultRowBuilder. With openFileAfter it
	 * writes them as text cells to an .xls sheet named "Reports" and opens the file. Otherwise it
	 * passes the rows to emailExcelReport, using emailAddress and secondaryInfo as the recipient
	 * and mobile values.
	 */
	public class ExcelExportTask extends AsyncTask<Void, Void, Void> {
		public String[][] excelRows;
		public String fileName;
		public String filePath = null;
		public ProgressDialog progressDialog;
		public String emailAddress;
		public String secondaryInfo;
		public boolean openFileAfter;
		public boolean includeAbsent;

		public ExcelExportTask() {
			// The file name comes from the exam name only, so a new export for the same exam
			// replaces the same file. Example: "Maths Test 1" gives "Maths_Test_1.xls".
			fileName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_");
			fileName = fileName + ".xls";
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(self);
			progressDialog.setMessage(getString(R.string.msg_create_excel_report));
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			ResultRowBuilder resultRowBuilder = new ResultRowBuilder();
			// Rows are built in both modes, because the email path also needs excelRows.
			excelRows = resultRowBuilder.buildResultRows(self, examId, results, sheetTemplate, includeAbsent );
			if (openFileAfter) {
				HSSFWorkbook workBook = new HSSFWorkbook();
				HSSFSheet sheet = workBook.createSheet("Reports");

				// Each string array becomes one sheet row, with one text cell per entry in order,
				// so row lengths may differ.
				for (int i = 0; i < excelRows.length; i++) {
					String[] rowItems = excelRows[i];
					HSSFRow row = sheet.createRow(i);

					for (int j = 0; j < rowItems.length; j++) {
						HSSFRichTextString cellItem = new HSSFRichTextString(rowItems[j]);
						row.createCell(j).setCellValue(cellItem);
					}
				}

				File fileDir = self.getExternalFilesDir(Constants.STORAGE_DIR);
				if (!fileDir.exists())
					fileDir.mkdirs();

				File excelFile = new File(fileDir, fileName);
				filePath = excelFile.getAbsolutePath();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(excelFile);
					workBook.write(out);
					workBook.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A null filePath tells onPostExecute to show the error toast instead of
					// opening the file.
					filePath = null;
					excelFile.deleteOnExit();
				} finally {
					if (out != null)
						try {
							// The stream is flushed and closed even after a failed write.
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();

			// Runs on the main thread, where the task's own dialog is closed before the file is
			// opened or the email is sent.
			if (openFileAfter) {
				if (filePath != null)
					new FileOpener(self, filePath, fileName);
				else
					OmrEvaluatorUtils.showResToast(self, R.string.msg_error_excel_download, R.drawable.ic_error, R.drawable.toast_red);
			} else {
				emailExcelReport(excelRows, emailAddress, secondaryInfo, includeAbsent);
			}
		}
	}
}
