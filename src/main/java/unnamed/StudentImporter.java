/*
 * Imports a list of students on a background AsyncTask that starts as soon as the object is
 * constructed. A non-cancelable progress dialog covers the work; the background step replaces each
 * student in the class repository and creates any class it has not seen, counting the successful
 * saves. The UI-thread step closes the dialog and passes that count to the callback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;

import java.util.ArrayList;

/**
 * Saves the students read from a file, each replacing the student with the same roll number in
 * its class, and adds the classes not yet listed. Construction starts the import; the callback
 * gets the number of students saved.
 */
public class StudentImporter {

    public Context context;
    public ArrayList<StudentDataModel> students;
    public ActionCallback callback;

    public StudentImporter(Context context, ArrayList<StudentDataModel> students, ActionCallback callback) {
        this.context = context;
        this.students = students;
        this.callback = callback;
        new ImportTask().execute();
    }

    class ImportTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the background step, using the constructor's context.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Importing students, please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ClassRepository repository = ClassRepository.getInstance(context);
            // Read once; adding each new name below keeps a class from being created twice when
            // several imported students share it.
            ArrayList<String> classNames = repository.getAllClassNames();
            int saved = 0;
            for (StudentDataModel student : students) {
                // Deleting by roll number and class first makes the save a replacement of that
                // student rather than a second copy.
                repository.deleteStudent(student.getRollNO(), student.getClassName());
                // Only saves that report success are counted, e.g. 30 students with 2 failed saves
                // gives 28.
                if (repository.saveOrUpdateStudent(student)) {
                    saved++;
                }
                // The class is added even when the student's save failed.
                if (!classNames.contains(student.getClassName())) {
                    repository.saveOrUpdateClass(new ClassDataModel(student.getClassName(), null, false));
                    classNames.add(student.getClassName());
                }
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Integer saved) {
            // Guarded so a dialog already closed is not dismissed again.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                callback.onAction(saved);
            }
        }
    }
}
