package unnamed;

/**
 * One question row of a student's report: question number, marked answer, key and marks, as text.
 */
public class AnswerAnalysisItem {
    private String questionNo;
    private String attempted;
    private String correctAnswer;
    private String marks;

    public AnswerAnalysisItem(String questionNo, String attempted, String correctAnswer, String marks) {
        this.questionNo = questionNo;
        this.attempted = attempted;
        this.correctAnswer = correctAnswer;
        this.marks = marks;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public String getAttempted() {
        return attempted;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getMarks() {
        return marks;
    }
}
