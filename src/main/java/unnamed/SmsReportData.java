/*
 * An immutable holder for one student's exam figures, filled once through the constructor and read
 * through getters. The three subject arrays share their indexes, so entry i of each describes the
 * same subject.
 */
package unnamed;

import com.alveto.omrevaluator.templateui.models.ExamId;

/**
 * One student's figures for an SMS message: what SmsActivity puts in place of the template's tags.
 * Subject names, marks and maximum marks are index-aligned, in the template's subject order.
 */
public class SmsReportData {
    private int rollNo;
    private String studentName;
    private String phoneNo;
    private ExamId examId;
    /**
     * Marks are doubles, so fractional totals are kept exactly as given.
     */
    private double maxMarks;
    private double obtainedMarks;
    private int rank;
    private String grade;
    /**
     * Callers must keep all three arrays the same length, because they are read index by index
     * together.
     */
    private String[] subjectNames;
    private double[] subjectMarks;
    private double[] subjectMaxMarks;
    private int correctCount;
    private int incorrectCount;
    private int unattemptedCount;
    private boolean smsStatus;

    /**
     * The arrays are stored as the same references the caller passes in; no copies are made.
     */
    public SmsReportData(int rollNo, String studentName, String phoneNo, ExamId examId, double maxMarks, double obtainedMarks, int rank, String grade, String[] subjectNames, double[] subjectMarks, double[] subjectMaxMarks, int correctCount, int incorrectCount, int unattemptedCount, boolean smsStatus) {
        this.rollNo = rollNo;
        this.studentName = studentName;
        this.phoneNo = phoneNo;
        this.examId = examId;
        this.maxMarks = maxMarks;
        this.obtainedMarks = obtainedMarks;
        this.rank = rank;
        this.grade = grade;
        this.subjectNames = subjectNames;
        this.subjectMarks = subjectMarks;
        this.subjectMaxMarks = subjectMaxMarks;
        this.correctCount = correctCount;
        this.incorrectCount = incorrectCount;
        this.unattemptedCount = unattemptedCount;
        this.smsStatus = smsStatus;
    }

    public int getRollNo() { return rollNo; }
    public String getStudentName() { return studentName; }
    public String getPhoneNo() { return phoneNo; }
    public ExamId getExamId() { return examId; }
    public double getMaxMarks() { return maxMarks; }
    public double getObtainedMarks() { return obtainedMarks; }
    public int getRank() { return rank; }
    public String getGrade() { return grade; }
    /**
     * This returns the stored array itself, so writing into it changes this object too.
     */
    public String[] getSubjectNames() { return subjectNames; }
    public double[] getSubjectMarks() { return subjectMarks; }
    /**
     * For subject i, getSubjectMarks()[i] out of getSubjectMaxMarks()[i] gives that subject's
     * score.
     */
    public double[] getSubjectMaxMarks() { return subjectMaxMarks; }
    public int getCorrectCount() { return correctCount; }
    public int getIncorrectCount() { return incorrectCount; }
    public int getUnattemptedCount() { return unattemptedCount; }
    /**
     * Returns the status flag exactly as it was passed to the constructor.
     */
    public boolean getSmsStatus() { return smsStatus; }
}
