package unnamed;

import com.alveto.omrevaluator.util.DataModels.SortResultList;

/**
 * The sort applied to a result list: key and direction.
 */
public class ResultFilter {
    public SortResultList.ResultSortBy sortBy;
    public boolean ascending;

    public ResultFilter(SortResultList.ResultSortBy sortBy, boolean ascending) {
        this.sortBy = sortBy;
        this.ascending = ascending;
    }
}
