/*
 * Sets up java.sql date handlers only when the runtime can load java.sql.Date. Otherwise every
 * handler and factory field is null, and callers can check sqlAvailable first.
 */
package unnamed;

import java.sql.Date;
import java.sql.Timestamp;

public abstract class SqlDateTypeAdapters {
    public static final boolean sqlAvailable;
    public static DateTypeHandler dateType;
    public static DateTypeHandler timestampType;
    public static AdapterFactory dateAdapter;
    public static AdapterFactory timestampAdapter;
    public static AdapterFactory timeAdapter;

    static {
        boolean sqlTypesAvailable;
        try {
            // Only the load is tested; ClassNotFoundException means the runtime has no java.sql
            // types.
            Class.forName("java.sql.Date");
            sqlTypesAvailable = true;
        } catch (ClassNotFoundException exc) {
            sqlTypesAvailable = false;
        }
        sqlAvailable = sqlTypesAvailable;

        if (sqlAvailable) {
            // The empty anonymous subclasses give each handler its own subclass of
            // DateTypeHandler.
            dateType = new DateTypeHandler(Date.class) {};
            timestampType = new DateTypeHandler(Timestamp.class) {};
            dateAdapter = SqlDateAdapter.FACTORY;
            timestampAdapter = SqlTimestampAdapter.FACTORY;
            timeAdapter = SqlTimeAdapter.FACTORY;
        }
        else {
            dateType = null;
            timestampType = null;
            dateAdapter = null;
            timestampAdapter = null;
            timeAdapter = null;
        }
    }

}
