package com.alveto.omrevaluator.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named blob. The name is the key, so saving under a name already stored replaces that file.
 */
@DatabaseTable(tableName = "tb_file")
public class FileDataModel {

    @DatabaseField(id = true)
    private String fileName;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] fileData;

    public FileDataModel() {
    }

    public FileDataModel(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
