/*
 * Holds one row of a result list. The constructor fixes the roll number, marks, grade, the counts
 * of correct, incorrect and unattempted answers, and the sms, sync and publish states. Rank,
 * student name, absence and the name-loaded flag are set afterwards through setters. Only sms-sent
 * and published can change among the constructor's values; rank stays 0 and the name stays null
 * until they are set.
 */
package unnamed;

/**
 * One student's marked result in a results list: marks, grade, answer counts, rank and send state.
 */
public class ResultRow {
    private int rollNo;
    // Set by ResultActivity.fillStudentNames when the class list has the student
    private boolean nameLoaded;
    private double totalMarks;
    private String grade;
    private int correctCount;
    private int incorrectCount;
    private int unattemptedCount;
    private boolean smsSent;
    private boolean synced;
    private boolean published;
    private int rank;
    private String studentName;
    private boolean absent;

    public ResultRow(int rollNo, double totalMarks, String grade, int correctCount, int incorrectCount,
                            int unattemptedCount, boolean smsSent, boolean synced, boolean published) {
        this.rollNo = rollNo;
        this.totalMarks = totalMarks;
        this.grade = grade;
        this.correctCount = correctCount;
        this.incorrectCount = incorrectCount;
        this.unattemptedCount = unattemptedCount;
        this.smsSent = smsSent;
        this.synced = synced;
        this.published = published;
    }

    public int getRollNo() {
        return rollNo;
    }

    /**
     * Returns totalMarks unrounded; ResultListAdapter rounds it to thousandths only for display.
     */
    public double getMark() {
        return totalMarks;
    }

    public String getGrade() {
        return grade;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getIncorrectCount() {
        return incorrectCount;
    }

    public int getUnattemptedCount() {
        return unattemptedCount;
    }

    public boolean isSmsSent() {
        return smsSent;
    }

    public void setSmsSent(boolean smsSent) {
        this.smsSent = smsSent;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Nothing in this class derives the rank from the marks; callers must set it, and rows never
     * given a rank show 0.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Stored only; this class has no getter for absent.
     */
    public void setAbsent(boolean absent) {
        this.absent = absent;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setNameLoaded(boolean nameLoaded) {
        this.nameLoaded = nameLoaded;
    }
}
