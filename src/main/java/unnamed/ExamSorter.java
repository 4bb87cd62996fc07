/*
 * Sorts archived exams in place with one case-insensitive text comparison of the chosen field and
 * reverses it for descending. A null sortBy means date, and a null list is left alone.
 */
package unnamed;

import com.alveto.omrevaluator.util.DataModels.ExamSortBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts archived exams in place by exam date (yyyy-MM-dd, so text order is date order), name or
 * class.
 */
public class ExamSorter {

    public void sort(ExamSortBy sortBy, ArrayList<ArchivedExamItem> exams, final boolean ascending) {
        if (exams == null) return;
        // Resolved once, outside the comparator, so every comparison uses the same field.
        final ExamSortBy key = sortBy == null ? ExamSortBy.DATE : sortBy;
        Collections.sort(exams, new Comparator<ArchivedExamItem>() {
            @Override
            public int compare(ArchivedExamItem exam1, ArchivedExamItem exam2) {
                String value1 = key == ExamSortBy.NAME ? exam1.getName() : key == ExamSortBy.CLASS ? exam1.getClassName() : exam1.getExamDate();
                String value2 = key == ExamSortBy.NAME ? exam2.getName() : key == ExamSortBy.CLASS ? exam2.getClassName() : exam2.getExamDate();
                // Null fields count as "", so they come first when ascending and last when
                // descending. "alpha" sorts before "Beta" when ascending.
                int order = String.CASE_INSENSITIVE_ORDER.compare(value1 == null ? "" : value1, value2 == null ? "" : value2);
                // Negating the result gives the descending order without a second comparator.
                return ascending ? order : -order;
            }
        });
    }
}
