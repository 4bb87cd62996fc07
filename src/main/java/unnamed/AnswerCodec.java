/*
 * Converts between the boolean bubble-mark arrays of scanned answers and the comma-separated label
 * text shown for them, choosing the layout by answer option type and taking labels from a
 * LabelProfile. parseMarkedValues and formatMarkedValues dispatch on the type to per-type parse
 * and format pairs that share one index order, so text produced by a format method parses back to
 * the same marks. Matrix and numerical grids take their size from a payload string decoded by
 * BitmapScaler. Decimal answers are read from a symbol-by-digit mark grid into a double, and
 * decimal key ranges travel as Gson JSON. All methods are static and keep no state.
 */
package unnamed;

import com.google.gson.Gson;

import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.templateui.models.AnswerOption.AnswerOptionType;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.DecimalOptionPayload;
import com.alveto.omrevaluator.templateui.models.DecimalRange;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.NumericalOptionPayload;
import com.alveto.omrevaluator.templateui.models.PartialAnswerOptionKey;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AnswerCodec {

    /**
     * A mark is set whenever the label occurs anywhere in the text, so order and separators do not
     * matter; the result always has one entry per label.
     */
    public static boolean[] parseThreeOptions(String str, LabelProfile set) {
        String[] options = set.getThreeOptionLabels();
        boolean[] marked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marked[i] = true;
        }
        return marked;
    }

    /**
     * length stays 0 until the first label is written, so ", " goes only before the second and
     * later labels; marks {false,true,true} give labels[1] + ", " + labels[2], and an empty array
     * gives "".
     */
    public static String formatTrueOrFalse(boolean[] marked, LabelProfile set) {
        int count = marked.length;
        String str = "";
        if (count == 0) return str;

        int length = 0;
        String[] options = set.getTrueOrFalseLabel();
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                if (length > 0) {
                    str += ", " + options[i];
                } else {
                    str += options[i];
                }
                length = str.length();
            }
        }

        return str;
    }

    public static boolean[] parseTrueOrFalse(String str, LabelProfile set) {
        String[] options = set.getTrueOrFalseLabel();
        boolean[] marked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marked[i] = true;
        }
        return marked;
    }

    /**
     * Sorts in place in ascending order; Collections.sort is stable, so answers with the same
     * question number keep their relative order.
     */
    public static void sortByQuestionNumber(ArrayList<AnswerValue> values) {
        Collections.sort(values, (left, right) ->
                Integer.compare(left.getQuestionNumber(), right.getQuestionNumber()));
    }

    /**
     * Sorts in place by ascending page index, keeping the relative order of images on the same
     * page.
     */
    public static void sortByPageIndex(ArrayList<SheetImageModel> images) {
        Collections.sort(images, new Comparator<SheetImageModel>() {
            @Override
            public int compare(SheetImageModel p1, SheetImageModel p2) {
                return Integer.compare(p1.getPageIndex(), p2.getPageIndex());
            }
        });
    }

    /**
     * Returns a new array of the same length so later changes to either array do not affect the
     * other; null input gives null.
     */
    public static boolean[] cloneMarks(boolean[] marks) {
        boolean[] clone;
        if (marks == null) {
            return null;
        }
        clone = new boolean[marks.length];
        for (int i = 0; i < marks.length; i++) {
            clone[i] = marks[i];
        }
        return clone;
    }

    /**
     * Reads a grid where mark index j * digits + i is symbol row j of digit column i. For example,
     * with 3 digits and no decimal row, marks 3 and 17 give column 0 row 1 ("1"), column 1 blank
     * and column 2 row 5 ("5"), so "1 5" becomes "105" and the result is 105.0.
     */
    public static double parseDecimalAnswer(AnswerValue answer) {
        if (answer.getMarkedState() == AnswerValue.MarkedState.UNATTEMPTED) {
            return 0.0;
        }
        boolean[] marks = answer.getMarkedValues();
        DecimalOptionPayload payload = BitmapScaler.parseDecimalPayload(answer.getPayload());
        int digits = payload.digits;

        // The decimal-point row sits above the ten digit rows when decimals are allowed.
        int rows = payload.decimalAllowed ? 11 : 10;
        String str = "";

        // Entry 0 is a blank for a column with no mark, so each options array has rows + 1 entries
        // and marked indexes it directly.
        String[] options = payload.decimalAllowed ?
                new String[]{" ", ".", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"} :
                new String[]{" ", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        // Marks are laid out row by row: one row per symbol, one column per digit
        for (int i = 0; i < digits; i++) {
            int marked = 0;
            for (int j = 0; j < rows; j++) {
                // Later rows overwrite earlier ones, so if a column has several bubbles, the
                // highest marked row wins.
                if (marks[(j * digits) + i]) marked = j + 1;
            }
            str += options[marked];
        }

        // trim drops blank columns at both ends, and blank columns between digits turn into zeros.
        str = str.trim().replaceAll("[ ]", "0");
        // The first point is parked as "#" while every later point becomes "0", then restored, so
        // "1.2.3" turns into "1.203", which Double.parseDouble accepts.
        if ((payload.decimalAllowed)) {
            // Keep only the first decimal point
            str = str.replaceFirst("[.]", "#");
            str = str.replaceAll("[.]", "0");
            str = str.replaceAll("[ ]", "0");
            str = str.replaceFirst("[#]", ".");
        }

        // If every column was blank, the string is empty here, and the method returns 0.0 instead
        // of parsing.
        if (str.length() == 0) return 0.0;

        double value = Double.parseDouble(str);
        // The sign bubble is the last mark in the array, and it only counts when the payload
        // declares a negative option.
        if (payload.hasNegetive && marks[(marks.length) - 1]) value *= -1;
        return value;
    }

    /**
     * Dispatches on the option type to the matching parser; DECIMAL, SUBJECTIVE and any other
     * unlisted type fall to the default and return null.
     */
    public static boolean[] parseMarkedValues(String str, AnswerOptionType type, String payload, LabelProfile set) {
        switch (type) {
            case FOUROPTION:
                return parseFourOptions(str, set);

            case FIVEOPTION:
                return parseFiveOptions(str, set);

            case THREEOPTION:
                return parseThreeOptions(str, set);

            case TRUEORFALSE:
                return parseTrueOrFalse(str, set);

            case MATRIX:
                return parseMatrix(str, set, payload);

            case NUMARICAL:
                return parseNumerical(str, set, payload);

            case SIXOPTION:
                return parseSixOptions(str, set);

            case EIGHTOPTION:
                return parseEightOptions(str, set);

            case TENOPTION:
                return parseTenOptions(str, set);
            default: return null;
        }
    }

    /**
     * "2.5" becomes the range 2.5 to 2.5, and "1,3" becomes 1 to 3. Three or more parts, or any
     * parse failure, give null, and the bounds are not reordered.
     */
    public static String toDecimalRangeJson(String str) {
        try {
            String[] values = str.split("[,]");
            if (values.length == 1) {
                double value = Double.parseDouble(values[0]);
                return new Gson().toJson(new DecimalRange(value, value));
            } else if (values.length == 2) {
                double value1 = Double.parseDouble(values[0]);
                double value2 = Double.parseDouble(values[1]);
                return new Gson().toJson(new DecimalRange(value1, value2));
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * This uses the same joining scheme as the other format methods: labels of set marks in index
     * order, separated by ", ".
     */
    public static String formatEightOptions(boolean[] marked, LabelProfile set) {
        int count = marked.length;
        String str = "";
        if (count == 0) return str;

        int length = 0;
        String[] options = set.getEightOptionLabels();
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                if (length > 0) {
                    str += ", " + options[i];
                } else {
                    str += options[i];
                }
                length = str.length();
            }
        }

        return str;
    }

    public static boolean[] parseEightOptions(String str, LabelProfile set) {
        String[] options = set.getEightOptionLabels();
        boolean[] marked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marked[i] = true;
        }
        return marked;
    }

    /**
     * start is 0 only until something has been written, which decides whether a separator is
     * needed.
     */
    public static String formatFiveOptions(boolean[] marks, LabelProfile set) {
        int length = marks.length;
        String value = "";
        if (length == 0) return value;

        int start = 0;
        String[] labels = set.getFiveOptionLabels();
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                if (start > 0) {
                    value += ", " + labels[i];
                } else {
                    value = value + labels[i];
                }
                start = value.length();
            }
        }
        return value;
    }

    public static boolean[] parseFiveOptions(String str, LabelProfile set) {
        String[] options = set.getFiveOptionLabels();
        boolean[] marks = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marks[i] = true;
        }
        return marks;
    }

    /**
     * The pattern keeps at most one fractional digit and drops a zero fraction, so 3.0 gives "3"
     * and 3.14 gives "3.1".
     */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.#").format(value);
    }

    public static String formatFourOptions(boolean[] marks, LabelProfile set) {
        int length = marks.length;
        String value = "";
        if (length == 0) return value;

        int start = 0;
        String[] labels = set.getFourOptionLabels();
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                if (start > 0) {
                    value += ", " + labels[i];
                } else {
                    value = value + labels[i];
                }
                start = value.length();
            }
        }
        return value;
    }

    public static boolean[] parseFourOptions(String str, LabelProfile set) {
        String[] options = set.getFourOptionLabels();
        boolean[] marks = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marks[i] = true;
        }
        return marks;
    }

    /**
     * Any character that is not a digit, such as '-' or '.', maps to 0 instead of throwing; '7'
     * gives 7.
     */
    public static int digitValue(char character) {
        try {
            return Integer.parseInt(String.valueOf(character));
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Marks are row-major: index i is primary row i / perRow and secondary column i % perRow. With
     * perRow 5, index 7 gives primary[1] + secondary[2]. If the payload does not decode, perRow
     * falls back to 5.
     */
    public static String formatMatrix(boolean[] marks, LabelProfile set, String payload) {
        MatrixOptionPayload matrixPayload = BitmapScaler.parseMatrixPayload(payload);
        int perRow = matrixPayload != null ? matrixPayload.secondaryOptions : 5;
        String value = "";
        String[] primary = set.getMatrixPrimary();
        String[] matrixSecondary = set.getMatrixSecondary();
        for (int i = 0; i < marks.length; i++) {
            int row = i / perRow;
            int col = i % perRow;
            if (marks[i]) {
                if (value.length() > 0) {
                    value += ", " + primary[row] + matrixSecondary[col];
                } else {
                    value = value + primary[row] + matrixSecondary[col];
                }
            }
        }
        return value;
    }

    /**
     * This builds the combined primary + secondary label for every cell in the same row-major
     * order that formatMatrix reads, then marks each cell whose label occurs in the text. Without
     * a payload, the grid defaults to 4 by 5, which gives 20 marks.
     */
    public static boolean[] parseMatrix(String str, LabelProfile set, String payload) {
        int primaryCount;
        int secondaryCount;
        MatrixOptionPayload matrixPayload = BitmapScaler.parseMatrixPayload(payload);
        if (matrixPayload != null) {
            primaryCount = matrixPayload.primaryOptions;
            secondaryCount = matrixPayload.secondaryOptions;
        } else {
            primaryCount = 4;
            secondaryCount = 5;
        }
        int total = primaryCount * secondaryCount;
        boolean[] marks = new boolean[total];
        String[] expanded = new String[total];

        String[] primary = set.getMatrixPrimary();
        String[] secondary = set.getMatrixSecondary();

        for (int i = 0; i < total; i++) {
            int p = i / secondaryCount;
            int s = i % secondaryCount;
            expanded[i] = primary[p] + secondary[s];
        }

        for (int i = 0; i < total; i++) {
            if (str.contains(expanded[i])) marks[i] = true;
        }
        return marks;
    }

    /**
     * Column i holding digit j is mark digits * j + i, and the optional sign bubble comes after
     * all digit marks. With 4 digits, 1 decimal digit and a sign option, "-12.5" sets mark 40,
     * pads "12" to "012", appends "5" to get "0125", and then sets marks 0, 5, 10 and 23.
     */
    public static boolean[] parseNumerical(String value, LabelProfile set, String payload) {
        NumericalOptionPayload numericalPayload = BitmapScaler.parseNumericalPayload(payload);
        int total = numericalPayload.digits * 10;
        if (numericalPayload.hasNegetive) total++;

        boolean[] marks = new boolean[total];
        String expanded = "";
        // The sign bubble is the last one
        if (value.charAt(0) == '-') {
            marks[(total - 1)] = true;
            value = value.substring(1);
        }

        String[] parts = value.split("[.]");

        // The integer part is right-aligned into digits - decimalDigits columns: a longer part
        // keeps its rightmost digits, so "12345" in 3 columns becomes "345", and a shorter one is
        // padded with leading zeros.
        if (parts[0].length() > numericalPayload.digits - numericalPayload.decimalDigits) {
            expanded = expanded + parts[0].substring(parts[0].length() - (numericalPayload.digits - numericalPayload.decimalDigits));
        } else if (parts[0].length() == numericalPayload.digits - numericalPayload.decimalDigits) {
            expanded = expanded + parts[0];
        } else {
            for (int i = 0; i < (numericalPayload.digits - numericalPayload.decimalDigits - parts[0].length()); i++) {
                expanded += "0";
            }
            expanded = expanded + parts[0];
        }

        // The fraction is cut or zero-padded to exactly decimalDigits columns; a value with no
        // point gets all zeros.
        if (numericalPayload.decimalDigits > 0) {
            if (parts.length == 1) {
                for (int i = 0; i < numericalPayload.decimalDigits; i++) {
                    expanded = expanded + "0";
                }
            } else {
                for (int i = 0; i < numericalPayload.decimalDigits; i++) {
                    if (i < parts[1].length()) {
                        expanded = expanded + String.valueOf(parts[1].charAt(i));
                    } else {
                        expanded = expanded + "0";
                    }
                }
            }
        }

        // Each column of expanded gets exactly one mark.
        for (int i = 0; i < expanded.length(); i++) {
            int j = digitValue(expanded.charAt(i));
            marks[(numericalPayload.digits * j) + i] = true;
        }
        return marks;
    }

    /**
     * This reverses parseNumerical. It inserts "." before the first fractional column, writes the
     * label of the highest marked digit row in each column, and writes " " for an empty column.
     * With digit labels, the marks from the "-12.5" example read back as "-012.5".
     */
    public static String formatNumerical(boolean[] marks, LabelProfile set, String payload) {
        String value = "";
        NumericalOptionPayload numericalPayload = BitmapScaler.parseNumericalPayload(payload);
        if (numericalPayload.hasNegetive && marks[(marks.length) - 1]) {
            value = value + "-";
        }

        String[] decimalLabels = set.getNumericalOptionLabels();
        for (int i = 0; i < numericalPayload.digits; i++) {
            if ((numericalPayload.digits - numericalPayload.decimalDigits) == i) {
                value += ".";
            }

            int position = -1;
            for (int j = 0; j < 10; j++) {
                if (marks[(numericalPayload.digits * j) + i]) {
                    position = j;
                }
            }

            if (position > -1) {
                value += decimalLabels[position];
            } else {
                value += " ";
            }
        }

        return value;
    }

    /**
     * Decimal keys keep their accepted range as JSON in the marked payload, rather than as marks;
     * subjective keys have no text form and give "".
     */
    public static String answerKeyToString(AnswerOptionKey key, LabelProfile set) {
        if (key.getType() == AnswerOptionType.DECIMAL) {
            return decimalRangeToString(key.getMarkedPayload());
        } else if (key.getType() != AnswerOptionType.SUBJECTIVE) {
            return formatMarkedValues(key.getMarkedValues(), key.getType(), key.getPayload(), set);
        }
        return "";
    }

    /**
     * A decimal answer gives "" when it is unattempted or when reading its grid throws, because
     * the exception is swallowed.
     */
    public static String answerValueToString(AnswerValue answer, LabelProfile set) {
        String answerStr = "";
        if (answer.getType() == AnswerOptionType.DECIMAL) {
            if (answer.getMarkedState() != AnswerValue.MarkedState.UNATTEMPTED) {
                try {
                    answerStr = formatDecimal(parseDecimalAnswer(answer));
                } catch (Exception e) {
                }
            }
        } else if (answer.getType() != AnswerOptionType.SUBJECTIVE) {
            answerStr = formatMarkedValues(answer.getMarkedValues(), answer.getType(), answer.getPayload(), set);
        }
        return answerStr;
    }

    /**
     * This mirrors parseMarkedValues case for case, so each supported type formats with the same
     * layout it parses; other types return null.
     */
    public static String formatMarkedValues(boolean[] values, AnswerOptionType type, String payload, LabelProfile set) {
        switch (type) {
            case FOUROPTION:
                return formatFourOptions(values, set);

            case FIVEOPTION:
                return formatFiveOptions(values, set);

            case THREEOPTION:
                return formatThreeOptions(values, set);

            case TRUEORFALSE:
                return formatTrueOrFalse(values, set);

            case MATRIX:
                return formatMatrix(values, set, payload);

            case NUMARICAL:
                return formatNumerical(values, set, payload);

            case SIXOPTION:
                return formatSixOptions(values, set);

            case EIGHTOPTION:
                return formatEightOptions(values, set);

            case TENOPTION:
                return formatTenOptions(values, set);
            default: return null;
        }
    }

    /**
     * This is the same conversion as answerKeyToString, applied to partial-credit keys.
     */
    public static String partialKeyToString(PartialAnswerOptionKey key, LabelProfile set) {
        if (key.getType() == AnswerOptionType.DECIMAL) {
            return decimalRangeToString(key.getMarkedPayload());
        } else if (key.getType() != AnswerOptionType.SUBJECTIVE) {
            return formatMarkedValues(key.getMarkedValues(), key.getType(), key.getPayload(), set);
        }
        return "";
    }

    /**
     * This is the inverse of toDecimalRangeJson: equal bounds print as one number, such as "1.5",
     * and unequal bounds print as "lower,upper", such as "1,3", which parses back to the same
     * range.
     */
    public static String decimalRangeToString(String json) {
        DecimalRange range = (DecimalRange) new Gson().fromJson(json, DecimalRange.class);
        if (range.getLower() == range.getUpper()) {
            return formatDecimal(range.getLower());
        } else {
            return formatDecimal(range.getLower()) + "," + formatDecimal(range.getUpper());
        }
    }

    public static String formatSixOptions(boolean[] marks, LabelProfile set) {
        int length = marks.length;
        String value = "";

        if (length == 0) return value;

        int start = 0;
        String[] labels = set.getSixOptionLabels();
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                if (start > 0) {
                    value += ", " + labels[i];
                } else {
                    value = value + labels[i];
                }
                start = value.length();
            }
        }
        return value;
    }

    /**
     * The result length follows the label count from the profile, not a fixed six.
     */
    public static boolean[] parseSixOptions(String str, LabelProfile set) {
        String[] options = set.getSixOptionLabels();
        boolean[] marks = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marks[i] = true;
        }
        return marks;
    }

    public static String formatTenOptions(boolean[] marks, LabelProfile set) {
        int length = marks.length;
        String value = "";

        if (length == 0) return value;

        int start = 0;
        String[] labels = set.getTenOptionLabels();
        for (int i = 0; i < marks.length; i++) {

            if (marks[i]) {
                if (start > 0) {
                    value += ", " + labels[i];
                } else {
                    value = value + labels[i];
                }
                start = value.length();
            }
        }
        return value;
    }

    public static boolean[] parseTenOptions(String str, LabelProfile set) {
        String[] options = set.getTenOptionLabels();
        boolean[] marks = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            if (str.contains(options[i])) marks[i] = true;
        }
        return marks;
    }

    public static String formatThreeOptions(boolean[] marks, LabelProfile set) {
        int length = marks.length;
        String value = "";

        if (length == 0) return value;

        int start = 0;
        String[] options = set.getThreeOptionLabels();
        for (int i = 0; i < marks.length; i++) {

            if (marks[i]) {
                if (start > 0) {
                    value += ", " + options[i];
                } else {
                    value = value + options[i];
                }
                start = value.length();
            }
        }
        return value;
    }
}
