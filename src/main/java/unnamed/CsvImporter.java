/*
 * Reads student records from a CSV stream on an AsyncTask that the constructor starts at once. The
 * first row is matched against column names to fill the index fields; NAME, ROLLNO and CLASS are
 * required, while email and phone are optional. Each data row that passes the checks becomes a
 * StudentDataModel in students, and errorLog and resultSummary record the outcome. When the task
 * ends, the progress dialog closes and the listener receives the importer itself, so callers read
 * the results from its fields.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alveto.omrevaluator.database.StudentDataModel;
import com.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CsvImporter {
    /**
     * Only ever appended to; it stays empty unless the stream is missing, a required column is
     * absent or an exception stops the import.
     */
    public String errorLog = "";
    public Context context;
    public InputStream inputStream;
    public ActionCallback listener;
    /**
     * Assigned only after every data row has been read, so it stays null when the import stops
     * early.
     */
    public String resultSummary;
    public CsvImporter self;
    public ArrayList students;
    public int rollNoIndex = -1;
    public int nameIndex = -1;
    public int emailIndex = -1;
    public int phoneIndex = -1;
    public int classIndex = -1;

    public class CsvImportTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        public int rowCount = 0;
        public int invalidRowCount = 0;

        public CsvImportTask() {
        }

        public Void importRows(Void... params) {
            if (CsvImporter.this.inputStream == null) {
                CsvImporter.this.errorLog = CsvImporter.this.errorLog + "Header not found, make sure you are importing comma separated format";
            } else {
                try {
                    CSVReader csvReader = new CSVReader(new InputStreamReader(CsvImporter.this.inputStream));
                    String[] header = csvReader.readNext();
                    // Map header columns to their indexes
                    for (int column = 0; column < header.length; column++) {
                        if (header[column].toUpperCase().contains("NAME")) {
                            CsvImporter.this.nameIndex = column;
                        } else if (header[column].toUpperCase().contains("ROLLNO")) {
                            CsvImporter.this.rollNoIndex = column;
                        } else if (header[column].toUpperCase().contains("EMAILID")) {
                            CsvImporter.this.emailIndex = column;
                        } else if (header[column].toUpperCase().contains("PHONENO")) {
                            CsvImporter.this.phoneIndex = column;
                        } else if (header[column].toUpperCase().contains("CLASS")) {
                            CsvImporter.this.classIndex = column;
                        }
                    }
                    // Only the first missing required column is reported, and in that case no data
                    // rows are read.
                    if (CsvImporter.this.nameIndex == -1) {
                        CsvImporter.this.errorLog = CsvImporter.this.errorLog + "column NAME not found in file";
                    } else if (CsvImporter.this.rollNoIndex == -1) {
                        CsvImporter.this.errorLog = CsvImporter.this.errorLog + "column ROLLNO not found in file";
                    } else if (CsvImporter.this.classIndex == -1) {
                        CsvImporter.this.errorLog = CsvImporter.this.errorLog + "column CLASS not found in file";
                    } else {
                        while (true) {
                            String[] row = csvReader.readNext();
                            if (row == null) {
                                break;
                            } else if (row.length - 1 < CsvImporter.this.nameIndex || row[CsvImporter.this.nameIndex].trim().length() < 1) {
                                this.invalidRowCount++;
                                this.rowCount++;
                            } else {
                                String name = row[CsvImporter.this.nameIndex];
                                // Only plain digits pass, so "12" is accepted while "12a", " 12"
                                // and "-1" are not. A digit string beyond int range makes parseInt
                                // throw, which ends the whole import; rows already added stay in
                                // students.
                                if (row.length - 1 < CsvImporter.this.rollNoIndex || !row[CsvImporter.this.rollNoIndex].matches("[0-9]+")) {
                                    this.invalidRowCount++;
                                    this.rowCount++;
                                } else {
                                    int rollNo = Integer.parseInt(row[CsvImporter.this.rollNoIndex]);
                                    if (row.length - 1 < CsvImporter.this.classIndex || row[CsvImporter.this.classIndex].trim().length() < 1) {
                                        this.invalidRowCount++;
                                        this.rowCount++;
                                    } else {
                                        String className = row[CsvImporter.this.classIndex];
                                        String phone = "";
                                        String email = (CsvImporter.this.emailIndex == -1 || row.length <= CsvImporter.this.emailIndex || row[CsvImporter.this.emailIndex].trim().indexOf(64) <= 0 || row[CsvImporter.this.emailIndex].length() <= 5) ? phone : row[CsvImporter.this.emailIndex];
                                        // The phone must be digits only and at least 8 long, so
                                        // "98765432" passes and "1234567" leaves phone empty.
                                        if (CsvImporter.this.phoneIndex != -1 && row.length > CsvImporter.this.phoneIndex && row[CsvImporter.this.phoneIndex].matches("[0-9]+") && row[CsvImporter.this.phoneIndex].length() > 7) {
                                            phone = row[CsvImporter.this.phoneIndex];
                                        }
                                        // Name, email, phone and class are stored as read, without
                                        // trimming.
                                        CsvImporter.this.students.add(new StudentDataModel(Integer.valueOf(rollNo), name, email, phone, className));
                                        this.rowCount++;
                                    }
                                }
                            }
                        }
                        // For 10 data rows with 3 invalid, this reads "Valid rows : 7, Invalid
                        // rows : 3".
                        CsvImporter.this.resultSummary = "Valid rows : " + (this.rowCount - this.invalidRowCount) + ", Invalid rows : " + this.invalidRowCount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CsvImporter.this.errorLog = CsvImporter.this.errorLog + "Import failed after " + this.rowCount + " rows: " + e;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after importRows. The listener fires whether or not the import
         * succeeded, so it has to check errorLog.
         */
        public void finishImport(Void result) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (CsvImporter.this.listener != null) {
                CsvImporter.this.listener.onAction(CsvImporter.this.self);
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            return importRows(params);
        }

        @Override
        public void onPostExecute(Void result) {
            finishImport(result);
        }

        @Override
        public void onPreExecute() {
            ProgressDialog progressDialog = new ProgressDialog(CsvImporter.this.context);
            this.progressDialog = progressDialog;
            progressDialog.setMessage("Importing Csv file, please wait...");
            // The dialog is non-cancelable, so the user cannot dismiss it while rows are still
            // being read.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    public CsvImporter(Context context, InputStream inputStream, ActionCallback actionCallback) {
        this.self = this;
        this.listener = actionCallback;
        this.context = context;
        this.inputStream = inputStream;
        this.students = new ArrayList();
        // Started last so that inputStream, listener and students are all set before the
        // background work reads them.
        new CsvImportTask().execute(new Void[0]);
    }
}
