/*
 * Works out which partition a row belongs to. It returns either a composite id built from the
 * first- and second-level partition ids or, in V4 mode, the tablet id mapped to the deepest
 * level's id. calculatePartId(Object[]) first checks the public-cloud flag and the table shape.
 * For each level it then takes that level's column values from the row by column index, plus
 * reference values set earlier through addRefColumn, and evaluates the level's partition
 * expression over them. The level's ObPartDesc turns those values into the id. Parsed expressions
 * are cached per instance, and evaluation failures fall back to a random first-level id or a
 * sub-partition id of 0 instead of throwing.
 */
package com.veldevel.partition.calculator;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLListExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.veldevel.partition.calculator.enums.ObPartLevel;
import com.veldevel.partition.calculator.model.TableEntry;
import com.veldevel.partition.calculator.visitor.ObPartEvalVisitor;
import com.veldevel.partition.metadata.desc.ObPartColumn;
import com.veldevel.partition.metadata.desc.ObPartDesc;
import com.veldevel.partition.metadata.desc.ObTablePart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates the partition id (or the tablet id, from V4 on) of a record.
 */
public class ObPartIdCalculator {

    private static final Logger log = LoggerFactory.getLogger(ObPartIdCalculator.class);

    /**
     * ORed into every composite id that has a sub-partition part, as generatePartId shows.
     */
    private static final Long MASK = 1152921504875282432L;

    /**
     * Lock object taken by toSqlExpr only while it parses and stores a new expression in
     * exprCacheMap.
     */
    private final Object monitor = new Object();

    /**
     * Parsed partition expressions keyed by their parenthesized text, so each distinct expression
     * string is parsed once per calculator.
     */
    private final Map<String, SQLExpr> exprCacheMap = new HashMap<>();

    private boolean publicCloud;

    private TableEntry tableEntry;

    /**
     * When true, calculatePartId returns the tablet id instead of the composite id, and
     * public-cloud tables are no longer short-circuited to 0.
     */
    private boolean subsequentFromV4;

    /**
     * Extra column values keyed by lower-cased name, merged into the partition input by
     * extractColumnValues for the table's reference columns.
     */
    private Map<String, Object> refColumnValues = new HashMap<>();

    public ObPartIdCalculator(TableEntry tableEntry) {
        this(false, tableEntry);
    }

    public ObPartIdCalculator(boolean publicCloud, TableEntry tableEntry) {
        this(publicCloud, tableEntry, false);
    }

    public ObPartIdCalculator(boolean publicCloud, TableEntry tableEntry, boolean subsequentFromV4) {
        this.publicCloud = publicCloud;
        this.tableEntry = tableEntry;
        this.subsequentFromV4 = subsequentFromV4;
    }

    /**
     * Generate compoisteId for table by {partId, subPartId}
     */
    public static Long generatePartId(Long partId, Long subPartId) {
        // A null first-level id yields null whatever the sub-partition id is, so a failed first
        // level is never turned into a composite id.
        if (partId == null) {
            return null;
        }

        if (subPartId == null) {
            return partId;
        }

        // The first-level id fills the high 32 bits and the sub-partition id the low bits, e.g.
        // partId 3 and subPartId 5 give (3 << 32) | 5 = 12884901893 before MASK's bits are ORed
        // in.
        return (partId << 32) | subPartId | MASK;
    }

    /**
     * Stored lower-cased; extractColumnValues looks names up lower-cased too.
     */
    public void addRefColumn(String refColumnName, Object refColumnValue) {
        refColumnValues.put(refColumnName.toLowerCase(), refColumnValue);
    }

    public Long calculatePartId(Object[] records) {
        /**
         * On public cloud the id is 0, unless the calculation is for V4 and later.
         */
        if (isPublicCloud() && !isSubsequentFromV4()) {
            // Returned before the records are checked, so in this mode even an empty array gives
            // 0.
            return 0L;
        }

        // ArrayUtils.isEmpty is true for both a null and a zero-length array, so both cases throw.
        if (ArrayUtils.isEmpty(records)) {
            throw new IllegalArgumentException("Input records is null");
        }

        String tableName = getTableEntry().getTableName();
        if (getTableEntry().isNonPartitionTable()) {
            log.debug("The table: \"{}\" is none-partitioned table. Return 0.", tableName);
            return 0L;
        }

        ObTablePart tablePart = getTableEntry().getTablePart();
        if (tablePart == null) {
            log.debug("The partitioned table: \"{}\" is without partition info.", tableName);
            return null;
        }

        Long partId = null;
        // A two-level table also satisfies the level-one check below, so both ids are computed for
        // it and only the first-level id for a one-level table.
        boolean isSubPart = tablePart.getLevel().getIndex() == ObPartLevel.LEVEL_TWO.getIndex();
        if (tablePart.getLevel().getIndex() >= ObPartLevel.LEVEL_ONE.getIndex()) {
            partId = calculatePartId(tablePart.getPartDesc(), records);
        }

        Long subPartId = null;
        if (isSubPart) {
            subPartId = calculateSubPartId(tablePart.getSubPartDesc(), records, partId);
        }

        /**
         * From V4 on, the tablet id mapped to the (sub)partition id is returned.
         */
        if (isSubsequentFromV4()) {
            // For a two-level table only the sub-partition id is looked up. If no entry exists for
            // the key, the map returns null and so does this method.
            Long tabletId = isSubPart ? tablePart.getPartIdTabletIdMap().get(subPartId) : tablePart.getPartIdTabletIdMap().get(partId);

            log.debug("Calculate the result tabletId: {} = (partId: {}, subPartId: {})", tabletId, partId, subPartId);
            return tabletId;
        }

        // Without V4 mode the two ids are packed together; a one-level table just returns its
        // partId unchanged.
        Long compositeId = generatePartId(partId, subPartId);

        log.debug("Calculate the result compoisteId: {} = (partId: {}, subPartId: {})", compositeId, partId, subPartId);
        return compositeId;
    }

    /**
     * Returns null if the descriptor is missing or an unexpected error occurs, and a random id
     * from partDesc if evaluation fails or no partition matches.
     */
    private Long calculatePartId(ObPartDesc partDesc, Object[] records) {
        if (partDesc == null) {
            log.warn("Skip to calculate partition id. ObPartDesc is null.");
            return null;
        }
        String table = getTableEntry().getTableName();
        try {
            ObTablePart tablePart = getTableEntry().getTablePart();
            // Uses the first-level column lists; the LinkedHashMap keeps column order for the
            // debug message below.
            LinkedHashMap<String, Object> partColumnValues = extractColumnValues(tablePart.getPartColumns(), tablePart.getRefPartColumns(), records);
            List<Object> evalPartValues = new ArrayList<>(partColumnValues.size());
            try {
                // The expression text is parsed, or taken from the cache, and each comma-separated
                // item is evaluated in order into evalPartValues.
                evalValueExpr(this.toSqlExpr(partDesc.getPartExpr()), evalPartValues, partColumnValues);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Extract partition column value failed. Reason : {}", e.getMessage());
                }
                // Evaluation failure falls back to a random partition rather than null, so the row
                // is still routed somewhere.
                return partDesc.getRandomPartId();
            }

            Long partId = partDesc.getPartId(evalPartValues);
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder("Calculate partition id");
                sb.append(partId == null ? " is null" : "").append(" for table: ");

                sb.append("\"").append(getTableEntry().getTableName()).append("\"");
                sb.append(" partition by ").append(partDesc.getPartFuncType()).append(" ( ");
                sb.append(partColumnValues.entrySet().stream().map(e -> e.getKey() + " [" + e.getValue() + "]").collect(Collectors.joining(",")));
                log.debug(sb.append(" )").toString());
            }

            // A null id from partDesc, meaning no matching partition, is replaced by a random one,
            // the same fallback as an evaluation failure.
            return partId == null ? partDesc.getRandomPartId() : partId;
        } catch (Exception ex) {
            // Errors outside evaluation, such as in extractColumnValues, are logged and give null,
            // which generatePartId passes through as null.
            log.warn("Calculate partition id for table: \"{}\" failed. Error: {}", table, ex.getMessage());
            return null;
        }
    }

    /**
     * Same flow as the first-level calculation, but partId is passed on so the descriptor can
     * choose within that partition, and every failure returns 0 instead of null or a random id.
     */
    private Long calculateSubPartId(ObPartDesc subPartDesc, Object[] records, Long partId) {
        if (subPartDesc == null) {
            log.warn("Skip to calculate partition id. ObPartDesc is null.");
            return null;
        }
        String table = getTableEntry().getTableName();
        try {
            ObTablePart tablePart = getTableEntry().getTablePart();
            Map<String, Object> subPartColumnValues = extractColumnValues(tablePart.getSubPartColumns(), tablePart.getRefSubPartColumns(), records);
            List<Object> evalSubPartValues = new ArrayList<>(subPartColumnValues.size());
            try {
                evalValueExpr(this.toSqlExpr(subPartDesc.getPartExpr()), evalSubPartValues, subPartColumnValues);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Calculate partition value failed. Reason : {}", e.getMessage());
                }
                // Evaluation failure yields sub-partition 0, so the composite id still carries the
                // first-level id.
                return 0L;
            }

            Long subPartId = subPartDesc.getSubPartId(evalSubPartValues, partId);
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder("Calculate subpartition id");
                sb.append(subPartId == null ? " is null" : "").append(" for table: ");

                sb.append("\"").append(getTableEntry().getTableName()).append("\"");
                sb.append(" subpartition by ").append(subPartDesc.getPartFuncType()).append(" ( ");
                sb.append(subPartColumnValues.entrySet().stream().map(e -> e.getKey() + " [" + e.getValue() + "]").collect(Collectors.joining(",")));
                log.debug(sb.append(" )").toString());
            }

            // A missing match also becomes 0 rather than null, so generatePartId always produces a
            // composite id when partId is set.
            return subPartId == null ? 0L : subPartId;
        } catch (Exception ex) {
            log.warn("Calculate partition id for table: \"{}\" failed. Error: {}", table, ex.getMessage());
            return 0L;
        }
    }

    private SQLExpr toSqlExpr(String expr) {
        if (StringUtils.isBlank(expr)) {
            throw new IllegalArgumentException("input expr is null");
        }

        // Wrapping in parentheses turns a comma-separated list such as "c1, c2" into "(c1, c2)",
        // which druid parses as a list expression that evalValueExpr splits item by item.
        String trimmed = expr.trim();
        if (!(trimmed.startsWith("(") && trimmed.endsWith(")"))) {
            trimmed = "(" + trimmed + ")";
        }

        // The check runs outside the lock first, so cached expressions are returned without taking
        // monitor.
        if (getExprCacheMap().containsKey(trimmed)) {
            return getExprCacheMap().get(trimmed);
        }

        synchronized (monitor) {
            // Checked again under the lock so two callers that both missed the cache do not both
            // parse the same text.
            if (getExprCacheMap().containsKey(trimmed)) {
                return getExprCacheMap().get(trimmed);
            }

            SQLExpr sqlExpr = SQLUtils.toSQLExpr(trimmed);
            getExprCacheMap().putIfAbsent(trimmed, sqlExpr);
            return sqlExpr;
        }
    }

    private LinkedHashMap<String, Object> extractColumnValues(List<ObPartColumn> columns, List<ObPartColumn> refColumns, Object[] records) {
        LinkedHashMap<String, Object> columnValueMap = new LinkedHashMap<>(columns.size());

        if (CollectionUtils.isEmpty(columns)) {
            return columnValueMap;
        }

        int recordSize = records.length;
        for (ObPartColumn column : columns) {
            int columnIndex = column.getColumnIndex();
            // A column index at or beyond the row length is skipped silently, so that column is
            // simply missing from the evaluation input.
            if (columnIndex < recordSize) {
                columnValueMap.put(column.getColumnName(), records[columnIndex]);
            }
        }
        // Adds the values of referenced columns registered through addRefColumn
        for (ObPartColumn column : refColumns) {
            String columnName = column.getColumnName();
            // Names are lower-cased for the lookup to match how addRefColumn stores them. The map
            // key keeps the column's own spelling and replaces any value already put under that
            // exact name.
            if (refColumnValues.containsKey(columnName.toLowerCase())) {
                Object value = refColumnValues.get(columnName.toLowerCase());
                columnValueMap.put(columnName, value);
            }
        }
        return columnValueMap;
    }

    /**
     * Flattens list expressions recursively and evaluates each non-list leaf, so output holds one
     * value per leaf in left-to-right order, e.g. "(a, b)" adds the value of a, then of b.
     */
    private void evalValueExpr(SQLExpr expr, List<Object> output, Map<String, Object> input) {
        if (expr instanceof SQLListExpr) {
            List<SQLExpr> items = ((SQLListExpr) expr).getItems();
            for (SQLExpr item : items) {
                evalValueExpr(item, output, input);
            }
        } else {
            // A new visitor per leaf gets the column values and the table's generated-column
            // expressions, so generated columns can be resolved while the expression is evaluated.
            ObPartEvalVisitor visitor = new ObPartEvalVisitor(input, getTableEntry().getTablePart().getPartGeneratedColumnExprMap());
            expr.accept(visitor);
            // The visitor leaves its result in the EVAL_VALUE attribute. If none was set, the map
            // lookup adds null for this item.
            output.add(expr.getAttributes().get(SQLEvalVisitor.EVAL_VALUE));
        }
    }


    public Map<String, SQLExpr> getExprCacheMap() {
        return exprCacheMap;
    }

    public boolean isPublicCloud() {
        return publicCloud;
    }

    public TableEntry getTableEntry() {
        return tableEntry;
    }

    public boolean isSubsequentFromV4() {
        return subsequentFromV4;
    }

    /**
     * Affects only later calculatePartId calls; exprCacheMap stays valid because it does not
     * depend on this flag.
     */
    public void setSubsequentFromV4(boolean subsequentFromV4) {
        this.subsequentFromV4 = subsequentFromV4;
    }
}
