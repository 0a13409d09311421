package com.veldevel.odc.service.cloud.loaddata.csv2table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.service.cloud.loaddata.csv2table.DataTypeWithPrecision.DataType;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class Csv2TableUtilTest {

    @Test
    void valuesResolveToTheNarrowestTypeOfTheirDialect() {
        // 2020 fits MySQL's YEAR range of 1901 to 2155 and 1900 does not; Oracle has no YEAR type,
        // so it gets INT.
        assertEquals(DataType.YEAR, Csv2TableUtil.convertValueToType("2020", null, DialectType.MYSQL).getType());
        assertEquals(DataType.INT, Csv2TableUtil.convertValueToType("2020", null, DialectType.ORACLE).getType());
        assertEquals(DataType.INT, Csv2TableUtil.convertValueToType("1900", null, DialectType.MYSQL).getType());
        // Precision counts the digits of the fractional seconds: .5 gives 1.
        DataTypeWithPrecision time = Csv2TableUtil.convertValueToType("09:30:00.5", null, DialectType.MYSQL);
        assertEquals("TIME/1", time.getType() + "/" + time.getPrecision());
        // Ten integer digits plus two fraction digits give length 12 and precision 2.
        DataTypeWithPrecision big = Csv2TableUtil.convertValueToType("-2147483648.25", null, DialectType.MYSQL);
        assertEquals("DECIMAL/12/2", big.getType() + "/" + big.getLength() + "/" + big.getPrecision());
        DataTypeWithPrecision text = Csv2TableUtil.convertValueToType("x".repeat(100), null, DialectType.ORACLE);
        assertEquals("VARCHAR/128", text.getType() + "/" + text.getLength());
        assertEquals(DataType.CLOB,
                Csv2TableUtil.convertValueToType("x".repeat(70000), null, DialectType.ORACLE).getType());
    }

    @Test
    void columnsWidenToTheCommonAncestorOfTheirRows() throws IOException {
        // Without a header, columns are named column1 onward. 1 and 2.25 widen to DECIMAL(3,2); 1
        // and x meet at VARCHAR(32).
        List<List<String>> records = List.of(List.of("1", "1", "2001-02-03"), List.of("2.25", "x", "2001-02-04"));
        List<ColumnPreview> columns = Csv2TableUtil.translate(records, false, DialectType.MYSQL);
        assertEquals(List.of("column1", "column2", "column3"),
                columns.stream().map(ColumnPreview::getName).collect(Collectors.toList()));
        assertEquals(List.of("DECIMAL(3,2)", "VARCHAR(32)", "DATE"),
                columns.stream().map(ColumnPreview::getDataType).collect(Collectors.toList()));
        // Decimal length is the widest integer part plus the widest fraction, e.g. 123456 and
        // 0.125 give 6 + 3 = 9, scale 3. A date and a date with time meet at VARCHAR(32).
        records = List.of(List.of("123456", "2020", "1234.5", "2001-02-03"),
                List.of("0.125", "0.5", "1.25", "2001-02-03 04:05:06"));
        assertEquals(List.of("DECIMAL(9,3)", "DECIMAL(5,1)", "DECIMAL(6,2)", "VARCHAR(32)"),
                Csv2TableUtil.translate(records, false, DialectType.MYSQL).stream().map(ColumnPreview::getDataType)
                        .collect(Collectors.toList()));

        // INT sits under DECIMAL and meets DATE only at the VARCHAR root; a node paired with its
        // own ancestor gives that ancestor.
        TreeNode intNode = new TreeNode(DataType.INT);
        TreeNode decimalNode = new TreeNode(DataType.DECIMAL);
        decimalNode.addChild(intNode);
        TreeNode dateNode = new TreeNode(DataType.DATE);
        TreeNode root = new TreeNode(DataType.VARCHAR);
        root.addChilds(decimalNode, dateNode);
        assertSame(root, Csv2TableUtil.lowestCommonAncestor(root, intNode, dateNode));
        assertSame(decimalNode, Csv2TableUtil.lowestCommonAncestor(root, intNode, decimalNode));
    }
}
