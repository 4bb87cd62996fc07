package unnamed;

/**
 * What ReportMailer needs to build and send one student's report card: the student and his
 * contacts, the exam (name, class, date identify it), his rank and what to include.
 */
public class ReportRequest {
    public String studentName;
    public String examName;
    public String className;
    public String emailAddress;
    public String ccEmail;
    public String phoneNo;
    public boolean sendEmail;
    public boolean sendSms;
    public int rollNumber;
    public int rank;
    public String examDate;
    public boolean includeSheetImages;
    public boolean rankEnabled;

    public ReportRequest(String studentName, String examName, String className, String emailAddress, String ccEmail, String phoneNo, boolean sendEmail, boolean sendSms, int rollNumber, int rank, String examDate, boolean includeSheetImages, boolean rankEnabled) {
        this.studentName = studentName;
        this.examName = examName;
        this.className = className;
        this.emailAddress = emailAddress;
        this.ccEmail = ccEmail;
        this.phoneNo = phoneNo;
        this.sendEmail = sendEmail;
        this.sendSms = sendSms;
        this.rollNumber = rollNumber;
        this.rank = rank;
        this.examDate = examDate;
        this.includeSheetImages = includeSheetImages;
        this.rankEnabled = rankEnabled;
    }
}
