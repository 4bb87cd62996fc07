package unnamed;

import com.alveto.omrevaluator.util.DataModels.SortStudentList;

/**
 * The order a student list is shown in.
 */
public class SortFilter {
    public SortStudentList.SortBy sortBy;
    public boolean ascending;

    public SortFilter(SortStudentList.SortBy sortBy, boolean ascending) {
        this.sortBy = sortBy;
        this.ascending = ascending;
    }
}
