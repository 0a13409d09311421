/*
 * Checks DataPreviewHandler.preview against a three-column table: int primary key id, varchar(20)
 * name and nullable decimal(10,2) price. With a header, file columns are expected to match table
 * columns by name, with unknown ones dropped; without one, by order. The last test lists the file
 * shapes preview must refuse and which exception each gets.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.objectstorage.cloud.InvalidFileFormatException;
import com.veldevel.tools.dbbrowser.model.DBTableColumn;

import java.util.List;

import org.junit.jupiter.api.Test;

class DataPreviewHandlerTest {

    private static final List<DBTableColumn> TABLE = List.of(
            column("id", "int", null, null, null, false, DBTableColumn.KeyType.PRI),
            column("name", "varchar", 20L, null, null, false, null),
            column("price", "decimal", null, 10L, 2L, true, null));

    @Test
    void previewWithHeaderMatchesColumnsByName() {
        // The header puts name first and an unknown extra column last; the result follows the
        // table's order (id, then name), drops extra and price, and takes each position from the
        // header index: id 1, name 0.
        List<ColumnPreview> columns = DataPreviewHandler.preview(TABLE,
                List.of(List.of("name", "id", "extra"), List.of("Ann", "1", "x")), true);
        assertEquals(2, columns.size());
        ColumnPreview id = columns.get(0);
        assertEquals("id", id.getName());
        assertEquals("int", id.getDataType());
        // The first value comes from the row after the header.
        assertEquals("1", id.getFirstColumnValue());
        assertEquals(1, id.getDestColumnPosition());
        assertTrue(id.isPrimary());
        assertTrue(id.isNotNull());
        // The type is built from typeName and maxLength.
        assertEquals("varchar(20)", columns.get(1).getDataType());
        assertEquals(0, columns.get(1).getDestColumnPosition());
    }

    @Test
    void previewWithoutHeaderMatchesColumnsByOrder() {
        // Without a header, positions follow file order, so price is at 2 with the type built from
        // precision 10 and scale 2; being nullable, it is not not-null.
        List<ColumnPreview> columns = DataPreviewHandler.preview(TABLE, List.of(List.of("1", "Ann", "2.50")), false);
        assertEquals(3, columns.size());
        assertEquals("decimal(10,2)", columns.get(2).getDataType());
        assertEquals("2.50", columns.get(2).getFirstColumnValue());
        assertEquals(2, columns.get(2).getDestColumnPosition());
        assertFalse(columns.get(2).isNotNull());
    }

    @Test
    void refusesFilesThatDoNotFitTheTable() {
        // A file with no rows at all is refused.
        assertThrows(InvalidFileFormatException.class, () -> DataPreviewHandler.preview(TABLE, List.of(), false));
        // A header with no data row is refused.
        assertThrows(InvalidFileFormatException.class,
                () -> DataPreviewHandler.preview(TABLE, List.of(List.of("id", "name")), true));
        // primary key, then not-null column, missing from the header
        assertThrows(InvalidFileFormatException.class,
                () -> DataPreviewHandler.preview(TABLE, List.of(List.of("name"), List.of("Ann")), true));
        assertThrows(InvalidFileFormatException.class,
                () -> DataPreviewHandler.preview(TABLE, List.of(List.of("id"), List.of("1")), true));
        // A header naming no table column is refused even when every table column is nullable.
        assertThrows(InvalidFileFormatException.class, () -> DataPreviewHandler.preview(List.of(TABLE.get(2)),
                List.of(List.of("cost"), List.of("1")), true));
        // Without a header, a row with fewer fields than the table's columns gets
        // IllegalStateException rather than InvalidFileFormatException.
        assertThrows(IllegalStateException.class,
                () -> DataPreviewHandler.preview(TABLE, List.of(List.of("1", "Ann")), false));
    }

    /**
     * Builds a column description; a null keyType marks a column that is no key.
     */
    private static DBTableColumn column(String name, String typeName, Long maxLength, Long precision, Long scale,
            boolean nullable, DBTableColumn.KeyType keyType) {
        DBTableColumn column = new DBTableColumn();
        column.setName(name);
        column.setTypeName(typeName);
        column.setMaxLength(maxLength);
        column.setPrecision(precision);
        column.setScale(scale);
        column.setNullable(nullable);
        column.setKeyType(keyType);
        return column;
    }
}
