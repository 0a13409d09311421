/*
 * Walks a table's shard-key space one batch at a time and returns each batch as a CursorRange of
 * lower and upper primary keys. Subclasses supply only SQL text for the minimum bound, the batch
 * upper bound, a fallback upper bound and a row count. This class runs that SQL, reads the first
 * row into keys and keeps the cursor in lastUpperBound. A caller configures it through the
 * setters, calls init for a partition, then calls getNext until it returns null, at which point
 * isEnd is true. FIXED_LENGTH steps from range to range with bound queries, while MATCH also
 * tracks a remaining row count to decide when to stop.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.CursorRange;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.RowUtils;
import com.veldevel.tools.migrator.core.handler.AbstractReadHandler;
import com.veldevel.tools.migrator.core.handler.HandlerUtils;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主键遍历器
 */
public abstract class KeyReadIterator {

    private static final Logger log = LoggerFactory.getLogger(KeyReadIterator.class);

    private DataSourceAdapter datasource = null;
    private Integer queryTimeoutSeconds = null;
    private TableMeta tableMeta = null;
    /**
     * Must be set before init, which computes counts only under MATCH; it also selects the
     * connection kind in getConnection.
     */
    private ShardingStrategy strategy = ShardingStrategy.FIXED_LENGTH;
    private String partitionName = "";
    private PrimaryKey minKey = null;
    private PrimaryKey maxKey = null;

    /**
     * Under MATCH, getBatchSize caps this by the remaining count.
     */
    private int batchSize = 200;
    private String hint = "";
    private boolean isEnd = false;
    private boolean printSqlTrace = false;
    private String userDefinedCondition = null;
    private List<JoinCondition> joinConditions;
    //以下字段为动态变量
    private long targetCount;
    /**
     * End key of the last range returned, or the save point given to init; when non-null, the next
     * range starts from it rather than from the minimum bound. targetCount above holds the
     * remaining row count, used only under MATCH.
     */
    private PrimaryKey lastUpperBound = null;

    /**
     * Query timing statistics accumulated by executeQuery across partitions, since init does not
     * reset them; they are only logged.
     */
    private Long maxExecutionMillis = 0L;
    private Long avgExecutionMillis = 0L;
    private Long totalExecutionMillis = 0L;
    private Long executionCount = 0L;


    public void init(String partitionName) throws SQLException {
        init(partitionName, null, null, null);
    }

    /**
     * Resets the cursor for a partition: the save point becomes lastUpperBound and the end flag is
     * cleared. Under MATCH, a missing minimum key is fetched with the min-bound SQL only when
     * there is no save point. targetCount is then counted from the save point if one is given,
     * else from minKey, or set to 0 when neither exists, so match() returns null at once. Other
     * strategies leave targetCount untouched.
     */
    public void init(String partitionName, PrimaryKey lowerBound, PrimaryKey upperBound
            , PrimaryKey savePoint) throws SQLException {
        this.partitionName = partitionName;
        this.lastUpperBound = savePoint;
        this.minKey = lowerBound;
        this.maxKey = upperBound;
        isEnd = false;

        if (strategy == ShardingStrategy.MATCH) {
            if (lastUpperBound == null && minKey == null) {
                this.minKey = getBound(getMinBoundSql());
            }
            if (lastUpperBound != null) {
                targetCount = getCount(lastUpperBound);
            } else {
                targetCount = minKey == null ? 0L : getCount(minKey);
            }
        }
        log.info("Init key iterator success,strategy = {},range = {} -> {},count = {}",
                strategy, minKey, maxKey, targetCount);
    }

    /**
     * Returns null for empty SQL or when no row is found. Otherwise the key is the leading columns
     * of the first row, as many as the table has shard-key columns; with two shard-key columns and
     * a row (7, 'a', 9), the key is (7, 'a').
     */
    private PrimaryKey getBound(String sql) throws SQLException {
        if (StringUtils.isEmpty(sql)) {
            return null;
        }
        PrimaryKey bound = null;
        try (Connection connection = getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ResultSet resultSet = executeQuery(ps,sql);
            if (resultSet.next()) {
                Row row = RowUtils.getRow(resultSet, datasource.getDataBaseType());
                bound = new PrimaryKey();
                for (int i = 0; i < tableMeta.getShardKeyColumns().size(); i++) {
                    bound.addKeyColumn(row.getColumnList().get(i));
                }
            }
        }
        return bound;
    }

    /**
     * FIXED_LENGTH reads on the read-only connection; other strategies use the adapter's delete
     * connection.
     */
    private Connection getConnection() throws SQLException {
        return (strategy == ShardingStrategy.FIXED_LENGTH
                ? datasource.getConnectionReadOnly() : datasource.getConnectionForDelete()
        );
    }


    /**
     * Storing the upper bound is what advances the cursor; the next call builds its lower bound
     * from it.
     */
    public CursorRange getNext() throws SQLException {
        CursorRange cursorRange;
        switch (strategy) {
            case MATCH:
                cursorRange = match();
                break;
            case FIXED_LENGTH:
            default:
                cursorRange = scan();
        }
        isEnd = (cursorRange == null);
        if (isEnd) {
            log.info("Key iterator is finished, range = {} -> {},avg cost={},max cost={},total cost={}",
                    minKey, maxKey, avgExecutionMillis, maxExecutionMillis, totalExecutionMillis);
        } else {
            lastUpperBound = cursorRange.getUpperBound();
        }
        return cursorRange;
    }

    private CursorRange scan() throws SQLException {
        // Runs through the simple retry helper; getBound opens its own connection for each query.
        return (CursorRange) HandlerUtils.runWithSimpleRetry(new AbstractReadHandler(datasource) {
            @Override
            public Object run(Connection connection) throws SQLException {
                CursorRange cursorRange = new CursorRange();

                // The first call with no cursor starts at the min-bound query; later calls build
                // the lower bound from the previous upper bound's columns, with false as the
                // second constructor argument.
                PrimaryKey lowerBound = lastUpperBound == null ? getBound(getMinBoundSql())
                        : new PrimaryKey(lastUpperBound.getPrimaryKeyColumns(),false);

                if (lowerBound == null) {
                    return null;
                }
                // If the batch upper-bound query finds no row, the fallback max-bound query is
                // tried; no row from either ends the scan.
                PrimaryKey upperBound = getBound(getUpperBoundSql(lowerBound));
                if (upperBound == null) {
                    upperBound = getBound(getMaxBoundSql(lowerBound));
                }
                if (upperBound == null) {
                    return null;
                }
                cursorRange.setLowerBound(lowerBound);
                cursorRange.setUpperBound(upperBound);
                return cursorRange;
            }
        });

    }

    /**
     * Count-driven: targetCount is the number of remaining rows, reduced by getBatchSize() each
     * time the batch upper-bound query finds a row. When it finds none, the remainder is recounted
     * from the lower bound. If rows remain, the range closes on a retried upper bound or on the
     * max bound, and targetCount becomes 0, so the next call returns null. With batch 200 and 450
     * rows: 450 -> 250 -> 50 -> 0, the last step subtracting 50.
     */
    public CursorRange match() throws SQLException {
        if (targetCount <= 0) {
            log.info("No rows need to be processed.");
            return null;
        }
        if (minKey == null && lastUpperBound == null) {
            return null;
        }
        PrimaryKey lowerBound = lastUpperBound == null ? new PrimaryKey(minKey.getPrimaryKeyColumns())
                : new PrimaryKey(lastUpperBound.getPrimaryKeyColumns(),false);
        CursorRange cursorRange = new CursorRange();
        cursorRange.setLowerBound(lowerBound);
        PrimaryKey upperBound = getBound(getUpperBoundSql(lowerBound));
        if (upperBound == null) {
            this.targetCount = getCount(lowerBound);
            if (targetCount < 1) {
                return null;
            }
            upperBound = getBound(getUpperBoundSql(lowerBound));
            if (upperBound == null) {
                upperBound = getBound(getMaxBoundSql(lowerBound));
                if (upperBound == null) {
                    return null;
                }
            }
            targetCount = 0;
        }else {
            targetCount -= this.getBatchSize();
        }
        cursorRange.setUpperBound(upperBound);
        return cursorRange;
    }


    /**
     * Under MATCH returns the smaller of batchSize and targetCount, e.g. 50 when 50 remain; the
     * int cast cannot overflow because the value is then at most batchSize.
     */
    public int getBatchSize() {
        if (strategy == ShardingStrategy.MATCH) {
            return targetCount > batchSize ? batchSize : (int) targetCount;
        }
        return batchSize;
    }

    /**
     * Reads the first column of the count query as a long; an empty result is raised as
     * SQLException.
     */
    private Long getCount(PrimaryKey lowerBound) throws SQLException {
        String countSql = getCountSql(lowerBound);
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(countSql)) {
            ResultSet resultSet = executeQuery(ps,countSql);
            if (resultSet.next()) {
                return resultSet.getLong(1);
            } else {
                throw new SQLException("Result not found.");
            }
        }
    }

    /**
     * Applies the timeout only when one was set, and times only the executeQuery call itself, not
     * the fetching of rows.
     */
    private ResultSet executeQuery(PreparedStatement ps,String sql) throws SQLException {
        if (printSqlTrace) {
            log.info("Trace sql={}",sql);
        }
        if (queryTimeoutSeconds != null) {
            ps.setQueryTimeout(queryTimeoutSeconds);
        }
        long startTime = System.currentTimeMillis();
        ResultSet resultSet = ps.executeQuery();
        long elapsedMillis = System.currentTimeMillis() - startTime;
        addTotalExecutionMillis(elapsedMillis);

        if (printSqlTrace) {
            log.info("Execution cost {} millis.",elapsedMillis);
        }
        return resultSet;
    }

    /**
     * Keeps a running max, total and integer average; 30 ms and then 45 ms give a total of 75 and
     * an average of 37.
     */
    private void addTotalExecutionMillis(Long elapsedMillis) {
        this.maxExecutionMillis = Math.max(maxExecutionMillis, elapsedMillis);
        this.totalExecutionMillis += elapsedMillis;
        this.executionCount++;
        this.avgExecutionMillis = this.totalExecutionMillis / this.executionCount;
    }


    /**
     * 获取最小边界的sql
     */
    public abstract String getMinBoundSql();

    /**
     * 获取不确定上界的sql
     */
    public abstract String getMaxBoundSql(PrimaryKey lowerBound);

    /**
     * Query for the upper key of the batch that starts at lowerBound; both strategies use it, and
     * when it returns no row the fallbacks are tried.
     */
    public abstract String getUpperBoundSql(PrimaryKey lowerBound);

    /**
     * Must return a row whose first column is the remaining-row count for lowerBound; used by init
     * and match.
     */
    public abstract String getCountSql(PrimaryKey lowerBound);

    public void setDatasource(DataSourceAdapter datasource) {
        this.datasource = datasource;
    }

    public void setQueryTimeoutSeconds(Integer queryTimeoutSeconds) {
        this.queryTimeoutSeconds = queryTimeoutSeconds;
    }

    public TableMeta getTableMeta() {
        return tableMeta;
    }

    public void setTableMeta(TableMeta tableMeta) {
        this.tableMeta = tableMeta;
    }

    public void setStrategy(ShardingStrategy strategy) {
        this.strategy = strategy;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public PrimaryKey getMinKey() {
        return minKey;
    }

    public void setMinKey(PrimaryKey minKey) {
        this.minKey = minKey;
    }

    public PrimaryKey getMaxKey() {
        return maxKey;
    }

    public void setMaxKey(PrimaryKey maxKey) {
        this.maxKey = maxKey;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Overrides the flag that init and getNext maintain; TaskGenerator reads isEnd to decide when
     * to move to the next partition.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

    public boolean isPrintSqlTrace() {
        return printSqlTrace;
    }

    public void setPrintSqlTrace(boolean printSqlTrace) {
        this.printSqlTrace = printSqlTrace;
    }

    public String getUserDefinedCondition() {
        return userDefinedCondition;
    }

    public void setUserDefinedCondition(String userDefinedCondition) {
        this.userDefinedCondition = userDefinedCondition;
    }

    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    public void setJoinConditions(List<JoinCondition> joinConditions) {
        this.joinConditions = joinConditions;
    }

    public PrimaryKey getLastUpperBound() {
        return lastUpperBound;
    }
}
