/*
 * Mutable pair holding an exam sort key and its direction.
 */
package unnamed;

import com.alveto.omrevaluator.util.DataModels.ExamSortBy;

public class ExamSortOption{
    /**
     * The DATE initializer is always replaced by the constructor argument, including null.
     */
    public ExamSortBy sortBy = ExamSortBy.DATE;
    public boolean ascending;
    public ExamSortOption(ExamSortBy sortBy, boolean ascending){
        this.sortBy = sortBy;
        this.ascending = ascending;
    }
}
