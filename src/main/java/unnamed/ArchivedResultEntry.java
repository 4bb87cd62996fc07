/*
 * Pairs an archived exam's stored result with its row. ArchivedData.getResults takes only the
 * stored result from each entry, and getResult gives the row.
 */
package unnamed;

import com.alveto.omrevaluator.database.ResultDataJsonModel;

/**
 * An archived exam's stored result paired with its marked row.
 */
public class ArchivedResultEntry {
    private ResultDataJsonModel resultData;
    private ResultRow resultRow;

    public ArchivedResultEntry(ResultDataJsonModel resultData, ResultRow resultRow) {
        this.resultData = resultData;
        this.resultRow = resultRow;
    }

    public ResultDataJsonModel getResultData() {
        return resultData;
    }

    public ResultRow getResult() {
        return resultRow;
    }
}
