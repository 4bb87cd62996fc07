package unnamed;

import java.io.Serializable;

/**
 * The filter of the session list: a class (or the "all" text), a date range as yyyy-MM-dd and the
 * sort order by session date.
 */
public class SessionFilter implements Serializable {
    private final String className;
    private final String startDate;
    private final String endDate;
    private final boolean ascending;

    public SessionFilter(String className, String startDate, String endDate, boolean ascending) {
        this.className = className;
        this.startDate = startDate;
        this.endDate = endDate;
        this.ascending = ascending;
    }

    public String getClassName() {
        return className;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isAscending() {
        return ascending;
    }
}
