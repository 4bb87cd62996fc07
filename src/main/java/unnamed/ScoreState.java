/*
 * Static mutable state shared by all callers: a cursor index, a score, a weights array and a
 * values array. The setters must supply values and weights before nextValue or isValid is called,
 * or those methods throw NullPointerException.
 */
package unnamed;

public abstract class ScoreState {

    public static int index;
    public static int score;
    public static int[] weights;
    public static int[] values;
    /**
     * Reads the three entries after index, wrapping around the array. An empty values array makes
     * the modulo throw ArithmeticException.
     */
    public static int nextValue() {
        int index1 = (index + 1) % values.length;
        int index2 = (index + 2) % values.length;
        int index3 = (index + 3) % values.length;


        // A zero at index2 throws ArithmeticException. For example, with values {1,2,3,4} and
        // index 0, this gives (200 + 3) % 3 = 2.
        int module = (values[index1] * 100 + values[index2]) % values[index2];
        // Continuing the example, (4 - 2) % 5 = 2. Java's remainder keeps the sign, so results lie
        // between -4 and 4.
        return (values[index3] - module) % 5;
    }
    public static void setScore(int score) {
        ScoreState.score = score;
    }
    /**
     * Passes when the weights sum exactly to the current index. For example, weights {1,2} pass
     * only when index is 3. An empty array passes only when index is 0.
     */
    public static boolean isValid() {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
        }
        return sum == ScoreState.index;

    }
    public static void setIndex(int index) {
        ScoreState.index = index;
    }
    public static void setWeights(int[] weights) {
        ScoreState.weights = weights;
    }
    public static void setValues(int[] values) {
        ScoreState.values = values;
    }

    public static int getScore() {
        return score;
    }
}
