/*
 * Wraps the class and student DAOs of DatabaseHelper behind one shared instance, offering deletes,
 * queries and inserts or updates. Every method catches SQLException, prints the stack trace and
 * returns a fallback instead of throwing: false, an empty list, zero, or null. Callers therefore
 * learn of failures only through these return values. Class names are passed as SelectArg, so they
 * are bound as query parameters rather than written into the SQL text.
 */
package com.alveto.omrevaluator.database.repositories;

import android.content.Context;

import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClassRepository {
    /**
     * Created on the first getInstance call; the context passed on later calls is ignored.
     */
    private static ClassRepository instance = null;
    private DatabaseHelper helper;


    private ClassRepository(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }


    private static void init(Context context) {
        if (instance == null) {
            instance = new ClassRepository(context);
        }
    }

    public static ClassRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * The delete has no where clause, so every student of every class is removed.
     */
    public boolean deleteAllStudent() {
        try {
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteAllStudentForClass(String className) {
        try {
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only classes flagged as synced are removed; unsynced ones stay so they can still be
     * uploaded.
     */
    public boolean deleteAllSyncedClass() {
        try {
            DeleteBuilder<ClassDataModel, String> deleteBuilder = getHelper().getClassDAO().deleteBuilder();
            deleteBuilder.where().eq("synced", true);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    public boolean deleteClass(String className) {
        try {
            DeleteBuilder<ClassDataModel, String> deleteBuilder = getHelper().getClassDAO().deleteBuilder();
            deleteBuilder.where().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * A row is deleted only when both the roll number and the class name match.
     */
    public boolean deleteStudent(int rollNo, String className) {
        try {
            DeleteBuilder<StudentDataModel, Integer> deleteBuilder = getHelper().getStudentDAO().deleteBuilder();
            deleteBuilder.where().eq("rollNo", rollNo).and().eq("className", new SelectArg(className));
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * distinct plus selectColumns returns partial objects with only className filled in, which is
     * enough to collect the names.
     */
    public ArrayList<String> getAllClassNames() {
        ArrayList<String> classList = new ArrayList<>();
        try {
            List<ClassDataModel> dataList = getHelper().getClassDAO().queryBuilder()
                    .distinct().selectColumns("className").query();
            if (dataList != null)
                for (ClassDataModel dataModel : dataList) {
                    classList.add(dataModel.getClassName());
                }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return classList;
    }

    public ArrayList<ClassDataModel> getAllClasses() {
        ArrayList<ClassDataModel> classList = new ArrayList<ClassDataModel>();
        try {
            List<ClassDataModel> dataList = getHelper().getClassDAO().queryForAll();
            if (dataList != null)
                for (ClassDataModel dataModel : dataList) {
                    classList.add(dataModel);
                }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return classList;
    }

    /**
     * An empty result and a database error both return a new empty list, so the two cannot be told
     * apart.
     */
    public ArrayList<StudentDataModel> getAllNonSyncStudents() {
        List<StudentDataModel> studentList = null;
        try {
            QueryBuilder<StudentDataModel, Integer> studentQB = getHelper().getStudentDAO().queryBuilder();
            studentQB.where().eq("isSynced", false);
            studentList = studentQB.query();
            if (studentList != null && studentList.size() > 0)
                return (ArrayList<StudentDataModel>) studentList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Sorted by roll number first, with class name breaking ties; for example, roll 1 of class B
     * comes before roll 2 of class A.
     */
    public ArrayList<StudentDataModel> getAllStudents() {
        List<StudentDataModel> studentList = null;
        try {
            QueryBuilder<StudentDataModel, Integer> studentQB = getHelper().getStudentDAO().queryBuilder();
            studentList = studentQB.orderBy("rollNO", true).orderBy("className",true).query();
            if (studentList != null && studentList.size() > 0)
                return (ArrayList<StudentDataModel>) studentList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Unlike the list methods above, this returns null on failure, so callers must check for null
     * as well as for an empty list.
     */
    public List<ClassDataModel> getNonSyncClasses() {
        try {
            QueryBuilder<ClassDataModel, String> queryBuilder = getHelper().getClassDAO().queryBuilder();
            queryBuilder.where().eq("synced", false);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows through countOf rather than loading them; the result is 0 both when the class
     * has no students and when the query fails.
     */
    public long getNumberOfStudentForAClass(String className) {
        long count = 0;
        try {
            count = getHelper().getStudentDAO().queryBuilder().where()
                    .eq("className", new SelectArg(className)).countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * A student is returned only when exactly one row matches; zero matches, several matches or an
     * error all give null.
     */
    public StudentDataModel getStudent(int rollNo, String className) {
        StudentDataModel student = null;
        try {
            QueryBuilder<StudentDataModel, Integer> studentQB = getHelper().getStudentDAO().queryBuilder();
            studentQB.where().eq("rollNo", rollNo).and().eq("className", new SelectArg(className));
            List<StudentDataModel> studentList = studentQB.query();
            if (studentList != null && studentList.size() == 1)
                student = studentList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return student;
    }

    public ArrayList<StudentDataModel> getStudents(String className) {
        List<StudentDataModel> studentList = null;
        try {
            QueryBuilder<StudentDataModel, Integer> studentQB = getHelper().getStudentDAO().queryBuilder();
            studentQB.where().eq("className", new SelectArg(className));
            studentQB.orderBy("rollNO", true);
            studentList = studentQB.query();
            if (studentList != null && studentList.size() > 0)
                return (ArrayList<StudentDataModel>) studentList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Writes through getClassJsonDAO rather than the getClassDAO used for the queries and deletes
     * above; createOrUpdate inserts the row or updates the existing one with the same id.
     */
    public boolean saveOrUpdateClass(ClassDataModel classDataModel) {
        try {
            Dao<ClassDataModel, String> classDAO = getHelper().getClassJsonDAO();
            classDAO.createOrUpdate(classDataModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts or updates depending on the id; inserting a roll number and class pair that already
     * exists breaks the unique combination, so the call fails and returns false.
     */
    public boolean saveOrUpdateStudent(StudentDataModel studentModel) {
        try {
            Dao<StudentDataModel, Integer> studentJsonDAO = getHelper().getStudentDAO();
            studentJsonDAO.createOrUpdate(studentModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The flag is set before writing so that the stored row is marked synced; the caller's object
     * keeps the flag set to true even if the write fails.
     */
    public boolean saveOrUpdateStudentAsSynced(StudentDataModel studentModel) {
        try {
            studentModel.setSynced(true);
            Dao<StudentDataModel, Integer> studentJsonDAO = getHelper().getStudentDAO();
            studentJsonDAO.createOrUpdate(studentModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
