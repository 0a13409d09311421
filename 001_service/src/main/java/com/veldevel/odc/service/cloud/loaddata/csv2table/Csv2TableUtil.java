/*
 * Infers a name, position, primary-key flag and SQL type for each CSV column, and renders a CREATE
 * TABLE statement from the result. translate walks the data rows and resolves each value by
 * descending a per-dialect type tree (a text root, then VARCHAR, then narrower numeric and date or
 * time types) to the narrowest node the value fits. When rows disagree, a column's type is widened
 * through a precomputed map of lowest common ancestors. MySQL dialects use one tree and every
 * other dialect uses the Oracle tree. The static block must build both trees before the ancestor
 * map, because the map is derived by walking them.
 */
package com.veldevel.odc.service.cloud.loaddata.csv2table;

import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.tools.dbbrowser.util.MySQLSqlBuilder;
import com.veldevel.tools.dbbrowser.util.OracleSqlBuilder;
import com.veldevel.tools.dbbrowser.util.SqlBuilder;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

public class Csv2TableUtil {

    /**
     * Starting width for inferred VARCHAR columns; growLength doubles it until a value fits, so
     * widths run 32, 64, 128 and so on.
     */
    private static final int DEFAULT_VARCHAR_LENGTH = 32;
    /**
     * Bounds for INT, so a whole number outside the Java int range resolves to DECIMAL or NUMBER
     * instead.
     */
    private static final BigInteger MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);
    private static final BigInteger MIN_INT = BigInteger.valueOf(Integer.MIN_VALUE);
    private static final Pattern INT_PATTERN = Pattern.compile("^-?\\d+$");
    /**
     * Only the digit layout is checked; month and day values are not range-checked.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
    /**
     * Allows up to nine fraction digits, while DATETIME_PATTERN allows at most six, so a value
     * with seven to nine fraction digits matches TIMESTAMP but not DATETIME.
     */
    private static final Pattern TIMESTAMP_PATTERN =
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d{1,9})?$");
    /**
     * Applied to BigDecimal.toPlainString output, so group 1 holds the integer digits without the
     * sign, and group 2 holds the fraction with its dot.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^-?(\\d+)(\\.\\d+)?$");
    /**
     * matches() tests the whole string, so the anchors only bound the outer alternatives; the
     * accepted values are four digits from 1901 to 2159.
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile("^19(0[1-9]|[1-9]\\d)|20\\d\\d|21[0-5]\\d$");
    /**
     * Allows a sign and up to three hour digits, so a duration such as -838:59:59 matches, plus up
     * to six fraction digits.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("^-?\\d{1,3}:\\d{2}:\\d{2}(\\.\\d{1,6})?$");
    private static final Pattern DATETIME_PATTERN =
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d{1,6})?$");

    /**
     * Maps each pair of types from the same tree, in either order, to their lowest common
     * ancestor.
     */
    private static final Map<UnorderedPair<DataTypeWithPrecision.DataType, DataTypeWithPrecision.DataType>,
            DataTypeWithPrecision.DataType> COMMON_ANCESTOR_MAP = new HashMap<>(55);
    /**
     * The root types accept any value, so resolution from a root never fails outright.
     */
    private static final TreeNode ORACLE_ROOT = new TreeNode(DataTypeWithPrecision.DataType.CLOB);
    private static final TreeNode MYSQL_ROOT = new TreeNode(DataTypeWithPrecision.DataType.MEDIUMTEXT);

    static {
        // Both trees must exist before initAncestorMap walks them.
        initOracleTypeTree();
        initMysqlTypeTree();
        initAncestorMap();
    }

    /**
     * records must hold at least one row, since row 0 fixes the column count. With isSkipHeader,
     * that row supplies the names and is not typed; otherwise it is typed like any other row, and
     * columns are named column1, column2 and so on.
     */
    public static List<ColumnPreview> translate(List<List<String>> records, boolean isSkipHeader,
            DialectType dialectType) throws IOException {
        List<ColumnPreview> result = new ArrayList<>();
        int index = 0;
        List<String> headers = records.get(0);
        for (int j = 0; j < headers.size(); j++) {
            ColumnPreview column;
            if (isSkipHeader) {
                column = new ColumnPreview(headers.get(j));
                // A header-only file has no values to infer from, so each column falls back to
                // VARCHAR(32).
                if (records.size() == 1) {
                    column.setInternalDataType(
                            new DataTypeWithPrecision(DataTypeWithPrecision.DataType.VARCHAR, DEFAULT_VARCHAR_LENGTH));
                }
                // A column named id or uuid, in any case, becomes primary and therefore gets
                // PRIMARY KEY rather than NOT NULL in the DDL.
                if ("id".equalsIgnoreCase(headers.get(j)) || "uuid".equalsIgnoreCase(headers.get(j))) {
                    column.setPrimary(true);
                }
                index = 1;
            } else {
                column = new ColumnPreview("column" + (j + 1));
            }
            column.setDestColumnPosition(j);
            result.add(column);
        }
        for (; index < records.size(); index++) {
            List<String> values = records.get(index);
            if (values.size() != headers.size()) {
                // The reported row number is the index into records, with the first row counted as
                // 0.
                throw new BadArgumentException(ErrorCodes.BadArgument, String.format("The %d row has %d columns, "
                        + "does not match header columns size %d. Maybe you should edit the CSV configuration and "
                        + "retry.", index, values.size(), headers.size()));
            }
            // Only the first data row supplies each column's sample value.
            if (index == (isSkipHeader ? 1 : 0)) {
                for (int j = 0; j < values.size(); j++) {
                    result.get(j).setFirstColumnValue(values.get(j));
                }
            }
            for (int j = 0; j < values.size(); j++) {
                DataTypeWithPrecision oldType = result.get(j).getInternalDataType();
                // The first typed row sets the type outright; later rows only widen it.
                if (oldType == null) {
                    result.get(j).setInternalDataType(convertValueToType(values.get(j), null, dialectType));
                    continue;
                }
                // Passing the current type as endType stops the descent there, because a later row
                // can only widen a column, never narrow it.
                DataTypeWithPrecision newType = convertValueToType(values.get(j), oldType.getType(), dialectType);
                // Widens the instance stored in the column in place.
                updateDataType(newType, oldType);
            }
        }
        return result;
    }

    /**
     * Build create table ddl. eg: CREATE TABLE database.tablename (column1 dataType column1NotNull, ...);
     */
    public static String buildCreateTableDdl(String database, String tableName, List<ColumnPreview> columns,
            DialectType dialectType) {
        SqlBuilder builder;
        if (dialectType.isMysql()) {
            builder = new MySQLSqlBuilder();
        } else {
            builder = new OracleSqlBuilder();
        }
        builder.append("CREATE TABLE ").identifier(database).append(".").identifier(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnPreview column = columns.get(i);
            builder.identifier(column.getName()).append(" ").append(column.getDataType());
            // PRIMARY KEY is written alone, so a primary column never also gets NOT NULL.
            if (column.isPrimary()) {
                builder.append(" PRIMARY KEY");
            } else if (column.isNotNull()) {
                builder.append(" NOT NULL");
            }
            if (i != columns.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.append(");").toString();
    }

    /**
     * A null endType lets resolution descend as far as the value allows.
     */
    public static DataTypeWithPrecision convertValueToType(String value, DataTypeWithPrecision.DataType endType,
            DialectType dialectType) {
        if (dialectType.isMysql()) {
            return recursiveToResolveType(MYSQL_ROOT, value, endType);
        } else {
            return recursiveToResolveType(ORACLE_ROOT, value, endType);
        }
    }

    private static DataTypeWithPrecision recursiveToResolveType(
            TreeNode node, String value, DataTypeWithPrecision.DataType endType) {
        if (node == null) {
            return null;
        }
        DataTypeWithPrecision current = match(node.getType(), value);
        // When the value fails this node's type, the whole subtree is skipped, since children are
        // never tried.
        if (current == null) {
            return null;
        }
        if (current.getType() == endType) {
            return current;
        }
        List<DataTypeWithPrecision> matchedChilds = new ArrayList<>();
        for (TreeNode child : node.getChilds()) {
            DataTypeWithPrecision matched = recursiveToResolveType(child, value, endType);
            if (matched != null) {
                matchedChilds.add(matched);
            }
        }
        // Descends only when exactly one child branch accepts the value; with none or several, the
        // value stays at this node. On the MySQL tree, "2020" passes MEDIUMTEXT, VARCHAR, then
        // only DECIMAL, then INT and YEAR, giving YEAR of length 4. "3.5" stops at DECIMAL with
        // length 2 and precision 1, because INT rejects it.
        return matchedChilds.size() == 1 ? matchedChilds.get(0) : current;
    }

    /**
     * Widens oldType in place to the lowest common ancestor of both types, then keeps the larger
     * length and precision, or 0 precision where the type has none. A number's length is its most
     * integer digits plus its most fraction digits, which may come from different rows. Both types
     * must come from the same dialect tree, because the map holds no pairs that mix the trees.
     */
    private static void updateDataType(DataTypeWithPrecision newType, DataTypeWithPrecision oldType) {
        if (newType.getType() != oldType.getType()) {
            DataTypeWithPrecision.DataType ancestor = COMMON_ANCESTOR_MAP.get(
                    new UnorderedPair<>(newType.getType(), oldType.getType()));
            oldType.setType(ancestor);
            // Narrower types carry no text length, and the default one holds any of their values.
            if (ancestor == DataTypeWithPrecision.DataType.VARCHAR) {
                oldType.setLength(Math.max(oldType.getLength(), DEFAULT_VARCHAR_LENGTH));
            }
        }
        // Example: an old type with length 5 and precision 2 (from 123.45) and a new one with
        // length 5 and precision 1 (from 1234.5) give precision 2 and length max(3, 4) + 2 = 6,
        // enough for 1234.50.
        int precision = oldType.getType().supportPrecision() ? Math.max(oldType.getPrecision(),
                newType.getPrecision()) : 0;
        // INT and YEAR keep their digits too, for a later row that widens them to a number.
        oldType.setLength(oldType.getType().supportLength() && oldType.getType().supportPrecision()
                ? Math.max(oldType.getLength() - oldType.getPrecision(), newType.getLength() - newType.getPrecision())
                        + precision
                : Math.max(oldType.getLength(), newType.getLength()));
        oldType.setPrecision(precision);
    }

    /**
     * Match the value to an exact type.
     *
     * @param type cannot be null.
     * @return Matched data type, or null if the value does not match the type.
     */
    private static DataTypeWithPrecision match(DataTypeWithPrecision.DataType type, String value) {
        // Any exception while parsing, such as from a null value or a literal BigDecimal rejects,
        // counts as no match instead of failing the row.
        try {
            switch (type) {
                case VARCHAR:
                    return matchVarchar(value);
                case YEAR:
                    return matchYear(value);
                case INT:
                    return matchInt(value);
                case DATE:
                    return matchDate(value);
                case TIMESTAMP:
                    return matchTimestamp(value);
                case NUMBER:
                    return matchNumber(value);
                case DECIMAL:
                    return matchDecimal(value);
                case TIME:
                    return matchTime(value);
                case DATETIME:
                    return matchDatetime(value);
                // Root types accept the value without inspecting it.
                case MEDIUMTEXT:
                    return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.MEDIUMTEXT);
                case CLOB:
                    return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.CLOB);
                // Types not listed here never match.
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    private static DataTypeWithPrecision matchVarchar(String value) {
        // Values over 65536 characters are left to the text root type.
        if (value.length() > (1 << 16)) {
            return null;
        }
        // Example: a 40-character value gives 64, a 100-character value gives 128, and an empty
        // value gives 32.
        int len = growLength(DEFAULT_VARCHAR_LENGTH, value.length());
        return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.VARCHAR, len);
    }

    private static DataTypeWithPrecision matchInt(String value) {
        Matcher matcher = INT_PATTERN.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        BigInteger bigInteger = new BigInteger(value);
        if (bigInteger.compareTo(MAX_INT) <= 0 && bigInteger.compareTo(MIN_INT) >= 0) {
            // Length is the digit count without sign or leading zeros: "-0042" gives 2, and
            // Integer.MIN_VALUE gives 10.
            return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.INT, bigInteger.abs().toString().length());
        }
        return null;
    }

    private static DataTypeWithPrecision matchDate(String value) {
        Matcher matcher = DATE_PATTERN.matcher(value);
        return matcher.matches() ? new DataTypeWithPrecision(DataTypeWithPrecision.DataType.DATE) : null;
    }

    private static DataTypeWithPrecision matchTimestamp(String value) {
        Matcher matcher = TIMESTAMP_PATTERN.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        // Group 1 includes the dot, hence the minus one, so ".123" gives precision 3; the length
        // stays 0.
        String seconds = matcher.group(1);
        return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.TIMESTAMP, 0,
                seconds == null ? 0 : seconds.length() - 1);
    }

    private static DataTypeWithPrecision matchNumber(String value) {

        // isCreatable also accepts forms such as 1e3, which the plain-string rendering turns into
        // 1000, giving length 4 and precision 0.
        if (!NumberUtils.isCreatable(value)) {
            return null;
        }
        BigDecimal bigDecimal = NumberUtils.createBigDecimal(value);
        Matcher matcher = NUMBER_PATTERN.matcher(bigDecimal.toPlainString());
        if (!matcher.find()) {
            return null;
        }
        String decimals = matcher.group(2);
        // Trailing zeros count, so "-12.50" gives precision 2 and length 4, with the sign not
        // counted.
        int precision = decimals == null ? 0 : decimals.length() - 1;
        int length = matcher.group(1).length() + precision;
        return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.NUMBER, length, precision);
    }

    private static DataTypeWithPrecision matchDecimal(String value) {
        // Reuses the NUMBER parsing and keeps its length and precision under the DECIMAL type of
        // the MySQL tree.
        DataTypeWithPrecision number = matchNumber(value);
        return number == null ? null
                : new DataTypeWithPrecision(DataTypeWithPrecision.DataType.DECIMAL, number.getLength(),
                        number.getPrecision());
    }

    private static DataTypeWithPrecision matchTime(String value) {
        Matcher matcher = TIME_PATTERN.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        String seconds = matcher.group(1);
        return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.TIME, 0,
                seconds == null ? 0 : seconds.length() - 1);
    }

    private static DataTypeWithPrecision matchDatetime(String value) {
        Matcher matcher = DATETIME_PATTERN.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        String seconds = matcher.group(1);
        return new DataTypeWithPrecision(DataTypeWithPrecision.DataType.DATETIME, 0,
                seconds == null ? 0 : seconds.length() - 1);
    }

    private static DataTypeWithPrecision matchYear(String value) {
        Matcher matcher = YEAR_PATTERN.matcher(value);
        // Length is the character count, which is 4 for every accepted year.
        return matcher.matches() ? new DataTypeWithPrecision(DataTypeWithPrecision.DataType.YEAR, value.length())
                : null;
    }

    /**
     * Doubles src until it reaches dest; src must be positive, or the loop never ends when dest is
     * larger.
     */
    private static int growLength(int src, int dest) {
        while (src < dest) {
            src <<= 1;
        }
        return src;
    }

    private static void initOracleTypeTree() {
        /* VARCHAR: {NUMBER: {INT}, DATE, TIMESTAMP} */
        TreeNode intNode = new TreeNode(DataTypeWithPrecision.DataType.INT);
        TreeNode numberNode = new TreeNode(DataTypeWithPrecision.DataType.NUMBER);
        numberNode.addChilds(intNode);
        TreeNode dateNode = new TreeNode(DataTypeWithPrecision.DataType.DATE);
        TreeNode timestampNode = new TreeNode(DataTypeWithPrecision.DataType.TIMESTAMP);
        TreeNode varcharNode = new TreeNode(DataTypeWithPrecision.DataType.VARCHAR);
        varcharNode.addChilds(numberNode, dateNode, timestampNode);
        ORACLE_ROOT.addChild(varcharNode);
    }

    private static void initMysqlTypeTree() {
        /* VARCHAR: {DECIMAL: {INT: {YEAR}}, DATE, DATETIME, TIME} */
        TreeNode yearNode = new TreeNode(DataTypeWithPrecision.DataType.YEAR);
        TreeNode intNode = new TreeNode(DataTypeWithPrecision.DataType.INT);
        intNode.addChild(yearNode);
        TreeNode decimalNode = new TreeNode(DataTypeWithPrecision.DataType.DECIMAL);
        decimalNode.addChild(intNode);
        TreeNode dateNode = new TreeNode(DataTypeWithPrecision.DataType.DATE);
        TreeNode datetimeNode = new TreeNode(DataTypeWithPrecision.DataType.DATETIME);
        TreeNode timeNode = new TreeNode(DataTypeWithPrecision.DataType.TIME);
        TreeNode varcharNode = new TreeNode(DataTypeWithPrecision.DataType.VARCHAR);
        varcharNode.addChilds(decimalNode, dateNode, datetimeNode, timeNode);
        MYSQL_ROOT.addChild(varcharNode);
    }

    private static void initAncestorMap() {
        // The types found in both trees (VARCHAR, INT, DATE) are stored once, from the Oracle
        // tree. Both trees give the same ancestor for each pair of these types, so the walk order
        // does not change the map.
        recursiveToInitAncestorMap(ORACLE_ROOT, ORACLE_ROOT, ORACLE_ROOT);
        recursiveToInitAncestorMap(MYSQL_ROOT, MYSQL_ROOT, MYSQL_ROOT);
    }

    /**
     * Starting from (root, root), descending src and then dest reaches every ordered pair of
     * nodes, including each node with itself, which maps to that node. A pair can be reached along
     * several paths, so the containsKey check avoids recomputing its ancestor.
     */
    private static void recursiveToInitAncestorMap(TreeNode root, TreeNode dest, TreeNode src) {
        if (dest == null || src == null || root == null) {
            return;
        }
        UnorderedPair<DataTypeWithPrecision.DataType, DataTypeWithPrecision.DataType> pair =
                new UnorderedPair<>(dest.getType(), src.getType());
        if (!COMMON_ANCESTOR_MAP.containsKey(pair)) {
            COMMON_ANCESTOR_MAP.put(pair, lowestCommonAncestor(root, dest, src).getType());
        }
        for (TreeNode srcChild : src.getChilds()) {
            recursiveToInitAncestorMap(root, dest, srcChild);
        }
        for (TreeNode destChild : dest.getChilds()) {
            recursiveToInitAncestorMap(root, destChild, src);
        }
    }

    /**
     * Returns the first node equal to either target without searching below it, so when one target
     * lies under the other, the upper one is the answer. On the Oracle tree, INT and DATE come
     * back from different children of VARCHAR, giving VARCHAR, while NUMBER and INT give NUMBER.
     * If only one target is in the tree, that target is returned.
     */
    public static TreeNode lowestCommonAncestor(TreeNode root, TreeNode node1, TreeNode node2) {
        if (root == null || root.equals(node1) || root.equals(node2)) {
            return root;
        }
        List<TreeNode> results = new ArrayList<>();
        for (TreeNode child : root.getChilds()) {
            TreeNode result = lowestCommonAncestor(child, node1, node2);
            if (result != null) {
                results.add(result);
            }
        }
        if (results.size() > 1) {
            return root;
        }
        if (results.size() == 1) {
            return results.get(0);
        }
        return null;
    }
}
