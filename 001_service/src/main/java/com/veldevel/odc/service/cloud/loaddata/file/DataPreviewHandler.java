/*
 * Builds a column-by-column preview of how the parsed CSV records map onto a target table's
 * columns. locate first works out, for each table column, which CSV field feeds it: by header name
 * when skipHeader is set, or by identical position otherwise. preview then reads the first data
 * row, rejects null values for primary-key and not-null columns, and emits a ColumnPreview for
 * every matched column, using concatDataType for the display type. A table column whose name is
 * missing from the header is dropped, unless it is primary-key or not-null, in which case it
 * fails.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.objectstorage.cloud.InvalidFileFormatException;
import com.veldevel.tools.dbbrowser.model.DBTableColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DataPreviewHandler {

    private static final String BASE_ERR =
            "It seems that the structure of your source data file is different from your target table. ";

    public static List<ColumnPreview> preview(List<DBTableColumn> columnsMetadata, List<List<String>> records,
            boolean skipHeader) {
        // && binds tighter than ||, so this needs at least one record, or at least two when the
        // first is a header, leaving one data row to preview.
        if (CollectionUtils.isEmpty(records) || skipHeader && records.size() < 2) {
            throw new InvalidFileFormatException("Records should not be empty!");
        }
        int[] positions = locate(columnsMetadata, records, skipHeader);
        List<ColumnPreview> result = new ArrayList<>();
        // With a header, index 0 holds the names, so the values come from index 1.
        List<String> firstValueRow = records.get(skipHeader ? 1 : 0);
        for (int i = 0; i < columnsMetadata.size(); i++) {
            DBTableColumn columnMetadata = columnsMetadata.get(i);
            ColumnPreview column = new ColumnPreview(columnMetadata.getName());
            // An unmatched position of -1 never passes this test; only a header index beyond the
            // row's end does. For example, header field 4 against a three-field data row.
            if (positions[i] >= firstValueRow.size()) {
                throw new InvalidFileFormatException(
                        BASE_ERR + "The first value row has fewer columns than the header.");
            }
            // A missing header name yields null here, so the constraint checks below reject
            // unmatched primary-key or not-null columns.
            String value = positions[i] == -1 ? null : firstValueRow.get(positions[i]);
            if (columnMetadata.getKeyType() == DBTableColumn.KeyType.PRI) {
                if (value == null) {
                    throw new InvalidFileFormatException(String.format(
                            "Column %s with primary key constraint can not be NULL", columnMetadata.getName()));
                }
                column.setPrimary(true);
            }
            if (!columnMetadata.getNullable()) {
                if (value == null) {
                    throw new InvalidFileFormatException(
                            String.format("Column %s with not null constraint can not be NULL",
                                    columnMetadata.getName()));
                }
                column.setNotNull(true);
            }
            // The destination position stored is the CSV field index, not the table column index.
            if (positions[i] != -1) {
                column.setDataType(concatDataType(columnMetadata));
                column.setFirstColumnValue(value);
                column.setDestColumnPosition(positions[i]);
                result.add(column);
            }
        }
        if (result.size() == 0) {
            throw new InvalidFileFormatException("File does not have any matched column with target table! "
                    + "Maybe you should edit the CSV configuration and retry");
        }
        return result;
    }

    /**
     * indexOf matches names exactly and case-sensitively, takes the first of duplicate header
     * names, and returns -1 when a name is absent. Without a header, the file must have exactly as
     * many fields as the table has columns, and they are paired in order.
     */
    private static int[] locate(List<DBTableColumn> columnsMetadata, List<List<String>> records, boolean skipHeader) {
        List<String> firstRow = records.get(0);
        int[] positions = new int[columnsMetadata.size()];
        if (skipHeader) {
            for (int i = 0; i < columnsMetadata.size(); i++) {
                positions[i] = firstRow.indexOf(columnsMetadata.get(i).getName());
            }
        } else {
            if (columnsMetadata.size() != firstRow.size()) {
                throw new IllegalStateException(
                        BASE_ERR + "Please ensure that the columns in the table are the same as the file columns.");
            }
            for (int i = 0; i < columnsMetadata.size(); i++) {
                positions[i] = i;
            }
        }
        return positions;
    }

    /**
     * Adds a size suffix unless the type name already carries one, and length wins over precision.
     * For example, VARCHAR with length 64 gives VARCHAR(64), DECIMAL with precision 10 and scale 2
     * gives DECIMAL(10,2), and scale 0 gives DECIMAL(10).
     */
    private static String concatDataType(DBTableColumn columnMeta) {
        String typeName = columnMeta.getTypeName();
        if (typeName.contains("(")) {
            return typeName;
        }
        if (columnMeta.getMaxLength() != null && columnMeta.getMaxLength() > 0) {
            return typeName + "(" + columnMeta.getMaxLength() + ")";
        }
        if (columnMeta.getPrecision() != null && columnMeta.getPrecision() > 0) {
            if (columnMeta.getScale() != null && columnMeta.getScale() > 0) {
                return typeName + "(" + columnMeta.getPrecision() + "," + columnMeta.getScale() + ")";
            }
            return typeName + "(" + columnMeta.getPrecision() + ")";
        }
        return typeName;
    }

}
