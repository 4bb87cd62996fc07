/*
 * Holds either a string or a byte array, never both, along with its accessors. The dataType set by
 * the constructor lets readers check that they ask for the kind actually stored.
 */
package unnamed;

import java.util.Objects;

/**
 * Data holder that accepts either string or binary data together with its accessors.
 */
public class DataHolder {
    public final DataAccessor[] accessors;

    public final String stringValue;
    public final byte[] bytesValue;
    // 0 for string data, 1 for binary data
    public final int dataType;

    /**
     * The string may be null; only the byte-array constructor rejects null.
     */
    public DataHolder(final String data, final DataAccessor[] accessors) {

        this.stringValue = data;
        this.bytesValue = null;
        this.accessors = accessors;
        this.dataType = 0;
    }

    public DataHolder(final byte[] bytes, final DataAccessor[] accessors) {
        Objects.requireNonNull(bytes);

        this.bytesValue = bytes;
        this.stringValue = null;
        this.accessors = accessors;
        this.dataType = 1;
    }

    /**
     * The message names the stored type first. For a holder built from bytes, getString produces
     * "ArrayBuffer expected, but got String".
     */
    public final void checkDataType(final int actualType) {
        if (actualType != dataType) {
            throw new IllegalStateException("Wrong data accessor type detected. " +
                    dataTypeName(dataType) + " expected, but got " + dataTypeName(actualType));
        }
    }

    /**
     * Any code other than 0 or 1 is reported as "Unknown".
     */
    public final String dataTypeName(final int type) {
        switch (type) {
            case 0:
                return "String";
            case 1:
                return "ArrayBuffer";
            default:
                return "Unknown";
        }
    }

    public String getString() {
        checkDataType(0);
        return stringValue;
    }
}
