/*
 * Holds fixed counts for one question: correct, incorrect and unattempted. They are set once in
 * the constructor and read through getters whose names are shorter than the fields.
 */
package unnamed;

/**
 * One question's counts in the question analysis.
 */
public class AnalysisEntry {
    private int questionNumber;
    private int correctCount;
    private int incorrectCount;
    private int unattemptedCount;

    public AnalysisEntry(int questionNumber, int correctCount, int incorrectCount, int unattemptedCount) {
        this.questionNumber = questionNumber;
        this.correctCount = correctCount;
        this.incorrectCount = incorrectCount;
        this.unattemptedCount = unattemptedCount;
    }

    public int getQuestion() {
        return questionNumber;
    }

    public int getCorrect() {
        return correctCount;
    }

    public int getIncorrect() {
        return incorrectCount;
    }

    public int getUnattempted() {
        return unattemptedCount;
    }
}
