/*
 * Loads OceanBase routing metadata for one table over JDBC and finds the servers that lead its
 * partitions. queryTableEntry first reads the table's replicas and ids from the proxy schema view.
 * For a partitioned table it then reads the partition levels and key columns, then the range
 * bounds, list values or key/hash names of each level, and last builds a map from partition id to
 * partition names. Each step fills the same TableEntry and ObTablePart, so the order of the steps
 * matters. Leader lookups either reuse one cached address per cluster and tenant, when the tenant
 * has a single unit in its primary zone, or query leaders in batches of 200 ids with retries and
 * random backoff. Calls for 4.x servers are handed to TableEntryHelperFor4.
 */
package com.veldevel.partition.calculator.helper;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLDefaultExpr;
import com.alibaba.druid.sql.ast.expr.SQLListExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.veldevel.partition.calculator.ObPartIdCalculator;
import com.veldevel.partition.calculator.enums.ObCollationType;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.enums.ObPartFuncType;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeOld;
import com.veldevel.partition.calculator.enums.ObPartLevel;
import com.veldevel.partition.calculator.model.ObCmpKV;
import com.veldevel.partition.calculator.model.ObReplicaType;
import com.veldevel.partition.calculator.model.ObServerAddr;
import com.veldevel.partition.calculator.model.ObServerRole;
import com.veldevel.partition.calculator.model.ObTableTypeEnum;
import com.veldevel.partition.calculator.model.PartitionLocation;
import com.veldevel.partition.calculator.model.ReplicaLocation;
import com.veldevel.partition.calculator.model.TableEntry;
import com.veldevel.partition.calculator.model.TableEntryKey;
import com.veldevel.partition.calculator.utils.CommonUtils;
import com.veldevel.partition.calculator.visitor.ObPartEvalVisitor;
import com.veldevel.partition.calculator.visitor.ObRefColumnVisitor;
import com.veldevel.partition.metadata.desc.ObHashPartDesc;
import com.veldevel.partition.metadata.desc.ObKeyPartDesc;
import com.veldevel.partition.metadata.desc.ObListPartDesc;
import com.veldevel.partition.metadata.desc.ObPartColumn;
import com.veldevel.partition.metadata.desc.ObPartDesc;
import com.veldevel.partition.metadata.desc.ObPartItem;
import com.veldevel.partition.metadata.desc.ObRangePartDesc;
import com.veldevel.partition.metadata.desc.ObTablePart;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods plus the shared per-tenant leader cache, so every caller in the
 * process sees the same cached state.
 */
public class TableEntryHelper {
    private static final Logger log = LoggerFactory.getLogger(TableEntryHelper.class);
    /**
     * Returns one row per replica of partition 0, lowest role code first. extractTableEntry reads
     * ids, counts and the schema version from every row, so the values of the last row are the
     * ones kept.
     */
    final static String PROXY_PLAIN_SCHEMA_SQL = "select svr_ip, sql_port, table_id, table_type, role, part_num, replica_num, schema_version, spare1 from oceanbase.__all_virtual_proxy_schema where tenant_name=? and database_name=? and table_name=? and partition_id=0 order by role asc";
    /**
     * Grouping by key level and name gives one row per partition key column, ordered by level and
     * then column index. Part-level fields repeat on each row and extractTablePart reads them only
     * from the first row; the collation comes through the spare1 alias.
     */
    final static String PROXY_PART_INFO_SQL = "select part_level, part_num, part_type, part_space, part_expr, part_range_type, part_interval_bin, interval_start_bin, sub_part_num, sub_part_type, sub_part_space, sub_part_range_type,def_sub_part_interval_bin,def_sub_interval_start_bin, sub_part_expr, part_key_name, part_key_type,part_key_idx, part_key_level, part_key_extra, spare1 as part_key_collation_type from oceanbase.__all_virtual_proxy_partition_info where table_id=? group by part_key_level,part_key_name order by part_key_level,part_key_idx";
    /**
     * MessageFormat fills {0} with a comma-separated id list, and only rows with role 1 are
     * returned. The template holds no single quote, so MessageFormat leaves the rest of the text
     * unchanged.
     */
    final static String PROXY_PART_LEADER_LOCATION_SQL = "select svr_ip, sql_port, table_id, table_type, role, partition_id, part_num, replica_num, schema_version, spare1 from oceanbase.__all_virtual_proxy_schema where tenant_name=? and database_name=? and table_name=? and partition_id in ({0}) and role=1 order by role asc";
    /**
     * Feeds queryPartMeta; high_bound_val holds the range bound or the list values that
     * extractRangePart and extractListPart parse.
     */
    private static final String PROXY_PARTITION_SQL = "select part_id,part_name,high_bound_val from oceanbase.__all_virtual_proxy_partition where table_id=?";
    /**
     * Used by doAdaptForKeyHashPart when the proxy view returned no key/hash names. This query is
     * chosen for servers before 2.2, and the next one for 2.2 and later.
     */
    private static final String PART_ADAPTIVE_SQL_V1 = "select part_id,part_name from oceanbase.__all_part where table_id=?";
    private static final String PART_ADAPTIVE_SQL_V2 = "select part_id,part_name from oceanbase.__all_virtual_part where table_id=?";
    /**
     * part_id is the parent first-level id, and a value of -1 makes the extract methods treat the
     * subpartitions as templated. sub_part_id is the id of the subpartition itself.
     */
    private static final String PROXY_SUB_PARTITION_SQL = "select part_id,sub_part_id,part_name,high_bound_val from oceanbase.__all_virtual_proxy_sub_partition where table_id=?";
    /**
     * Read only by the subpartition fallback in doAdaptForKeyHashPart, which turns the count into
     * names p0 onward. The version choice is the same as for the part queries above.
     */
    private static final String SUB_PART_ADAPTIVE_SQL_V1 = "select sub_part_num from oceanbase.__all_table where table_id=?";
    private static final String SUB_PART_ADAPTIVE_SQL_V2 = "select sub_part_num from oceanbase.__all_virtual_table where table_id=?";

    /**
     * Counts the tenant's units in the first zone of its primary zone list, meaning the text
     * before the first semicolon. isOneUnitWithNonRandomPrimaryZone accepts only a count of
     * exactly 1.
     */
    private static final String CHECK_UNIT_PRIMARY_ZONE_COUNT = "select count(*) from gv$unit as a join __all_tenant as b on a.tenant_name=b.tenant_name where a.zone=substring_index(b.primary_zone, \";\", 1) and a.tenant_name=?";
    /**
     * Meant for MessageFormat: each doubled single quote becomes one quote, so the tenant name
     * lands inside a quoted SQL string.
     */
    private static final String CHECK_LEADER_COUNT = "select count(*) from gv$unit as a join __all_tenant as b on a.tenant_name=b.tenant_name where a.zone=substring_index(b.primary_zone, \";\", 1) and a.tenant_name=''{0}''";
    /**
     * Returns the IP and inner_port of each server that holds a unit of the tenant in that first
     * primary zone. queryPartLocationForOneUnit turns these rows into leader replicas.
     */
    private static final String CHECK_LEADER_ADDRESS = "select a.svr_ip, c.inner_port from gv$unit as a join __all_server as c join __all_tenant as b on a.svr_ip=c.svr_ip and a.svr_port=c.svr_port and a.tenant_name=b.tenant_name where a.zone=substring_index(b.primary_zone, \";\", 1) and a.tenant_name=?";
    /**
     * One state per cluster and tenant, shared by every table of that tenant. init is set only
     * after the tenant has been found to have exactly one unit in its primary zone. Until then the
     * probe runs again on every leader lookup. Once set, nothing here resets it.
     */
    private static final Map<String, LocationState> locationStates = new ConcurrentHashMap<>();

    /**
     * 查询表入口元数据
     *
     * @param ds  数据源
     * @param key 表标识
     * @throws Exception 异常
     */
    public static TableEntry queryTableEntry(DruidDataSource ds, TableEntryKey key) throws Exception {
        // Takes the 3.x path.
        return queryTableEntry(ds, key, false);
    }

    /**
     * 查询表入口元数据
     *
     * @param ds                  数据源
     * @param key                 表标识
     * @param isSubsequentFromV4 是否是4.x之后的OceanBase版本，兼容性
     * @throws Exception 异常
     */
    public static TableEntry queryTableEntry(DruidDataSource ds, TableEntryKey key, boolean isSubsequentFromV4) throws Exception {
        // Waits up to 60 seconds (60 * 1000 ms) for a pooled connection. Try-with-resources hands
        // the connection back once the entry is built, so the returned entry holds no connection.
        try (Connection conn = ds.getConnection(60 * 1000)) {
            return isSubsequentFromV4 ? TableEntryHelperFor4.queryTableEntry(conn, key) : queryTableEntry(conn, key);
        }
    }

    /**
     * 查询表入口元数据
     *
     * @param conn 物理连接
     * @param key  表标识
     * @throws Exception 异常
     */
    public static TableEntry queryTableEntry(Connection conn, TableEntryKey key) throws Exception {
        // Bound in this order to the three placeholders of PROXY_PLAIN_SCHEMA_SQL: tenant,
        // database, table.
        Object[] args = new Object[]{key.getTenantName(), key.getSchemaName(), key.getTableName()};
        try (PreparedStatement pstmt = conn.prepareStatement(PROXY_PLAIN_SCHEMA_SQL)) {
            for (int i = 0; i < args.length; i++) {
                pstmt.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                TableEntry tableEntry = extractTableEntry(rs, key);
                // No rows and an entry that fails isValid both come back as null, so callers must
                // check the result before using it.
                if (tableEntry == null) {
                    log.info("The table entry is null, maybe the table: \"{}\" is not exists.", key.getTableName());
                    return tableEntry;
                }

                // Non-partitioned tables skip all four steps below, so this method sets no
                // ObTablePart and no id-to-name map for them.
                if (tableEntry.isPartitionTable()) {
                    // 1.获取表的分区基本信息
                    queryTablePart(conn, tableEntry);

                    ObTablePart tablePart = tableEntry.getTablePart();
                    if (tablePart == null) {
                        log.info("The partition meta is null of the table: \"{}\"", key.getTableName());
                        return tableEntry;
                    }

                    // 2.获取表分区的部分属性
                    ObPartDesc partDesc = tablePart.getPartDesc();
                    if (partDesc != null) {
                        // queryPartMeta logs and swallows its own failures. A failed partition
                        // query therefore leaves the descriptor without bounds or names instead of
                        // reaching the catch below.
                        queryPartMeta(conn, tableEntry, (ObPartFuncTypeOld) partDesc.getPartFuncType());
                    }

                    // 3.获取表子分区的部分属性
                    ObPartDesc subPartDesc = tablePart.getSubPartDesc();
                    if (subPartDesc != null) {
                        // Runs after the first level because it may rewrite the entry's
                        // useTemplate flag, and buildPartIdNameMap reads that flag next.
                        querySubPartMeta(conn, tableEntry, (ObPartFuncTypeOld) subPartDesc.getPartFuncType());
                    }

                    // 4.构建分区 ID -> 分区名的映射
                    tablePart.setPartIdNameMap(buildPartIdNameMap(tableEntry));
                }

                return tableEntry;
            }
        } catch (Exception e) {
            // Every failure, including a runtime exception inside the steps, reaches callers as an
            // SQLException that names the table and keeps the cause.
            throw new SQLException("Query table partition failure. table: " + key.getTableName(), e);
        }
    }

    /**
     * 基于集群地址查询最新的分区 Leader 地址
     *
     * @param conn     物理数据源
     * @param entry    表元数据 v1
     * @param partIds 分区 ID [第 0 分区:0, 第 1 分区:1, 第 2 分区:2, ...]
     * @throws Exception 异常
     */
    @Deprecated
    public static Map<Long, String> queryLeaderLocationMap(Connection conn, TableEntry entry, List<Long> partIds) throws Exception {
        // Takes the 3.x path.
        return queryLeaderLocationMap(conn, entry, partIds, false);
    }

    /**
     * 基于集群地址查询最新的分区 Leader 地址
     *
     * @param conn                物理数据源
     * @param entry               表元数据 v1
     * @param partIds            分区 ID [第 0 分区:0, 第 1 分区:1, 第 2 分区:2, ...]
     * @param subsequent4 如果是 OceanBase-4.x 或之后的版本，传 true
     * @throws Exception 异常
     */
    @Deprecated
    public static Map<Long, String> queryLeaderLocationMap(Connection conn, TableEntry entry, List<Long> partIds, boolean subsequent4) throws Exception {
        // Null or empty ids return an empty map without touching the database or the cached state.
        if (CollectionUtils.isEmpty(partIds)) {
            return new HashMap<>(0);
        }
        String table = entry.getTableName();
        // The key joins cluster and tenant with '/', for example c1/t1, so all tables of one
        // tenant share one probe result.
        LocationState locationState = locationStates.computeIfAbsent(entry.getClusterName() + "/" + entry.getTenantName(), k -> new LocationState(false, null));

        // 查询租户在主 Zone 中是否只有一个 Unit
        if (!locationState.isInit()) {
            // Double-checked locking: the second isInit test keeps a thread that waited for the
            // lock from probing again after another thread finished. The lock is the class itself,
            // so probes for different tenants run one at a time.
            synchronized (TableEntryHelper.class) {
                if (!locationState.isInit()) {
                    Stopwatch clock = Stopwatch.createStarted();
                    // If the probe query throws, the exception leaves this method. If it returns
                    // false, init stays false and the next call probes again.
                    if (isOneUnitWithNonRandomPrimaryZone(conn, entry, subsequent4)) {
                        Map<Long, String> partLeaderMap = queryPartLocationForOneUnit(conn, entry, partIds, subsequent4);
                        // The first address in the map becomes the tenant's cached leader. If the
                        // map is empty, init is still true but leader stays null, so later calls
                        // never probe again and always use the batched query.
                        locationState.setInit(true);
                        if (CollectionUtils.isNotEmpty(partLeaderMap.values())) {
                            locationState.setLeader(partLeaderMap.values().iterator().next());
                        }
                        log.info("Query the leader location \"{}\" in one unit finished. Elapsed: {}", table, clock);
                        // 如果匹配上，直接返回
                        if (partLeaderMap.size() == partIds.size()) {
                            return partLeaderMap;
                        }
                    }
                }
            }
        }

        // After the one-unit probe has set a non-blank leader, every requested ID maps to that one
        // cached address and no query runs. This also happens on later calls for other tables of
        // the same tenant, and when the probe above matched only some of the IDs.
        if (locationState.isOneUnitWithNonRandomPrimaryZone()) {
            // The merge function stops duplicate ids from throwing; both values are the same
            // cached leader anyway.
            return partIds.stream().collect(Collectors.toMap(p -> p, p -> locationState.getLeader(), (k1, k2) -> k2));
        }

        // 每 200 个分区一组查询
        List<List<Long>> partitionedPartitionIds = Lists.newArrayList();
        // Batches hold at most 200 ids, so the IN list stays bounded. For example, 450 ids give
        // batches of 200, 200 and 50; Lists.partition returns views of the copied list.
        if (partIds.size() <= 200) {
            partitionedPartitionIds.add(Lists.newArrayList(partIds));
        } else {
            partitionedPartitionIds = Lists.partition(Lists.newArrayList(partIds), 200);
        }
        Stopwatch clock = Stopwatch.createStarted();
        Map<Long, String> partLeaderLocationMap = new HashMap<>();
        for (List<Long> partitionIds : partitionedPartitionIds) {
            // The set drops duplicate ids within a batch before they are written into the IN list.
            Set<Long> partitionIdSet = Sets.newHashSet(partitionIds);
            // Each batch retries on its own, and a batch with no valid replica throws, which
            // aborts the whole lookup.
            partLeaderLocationMap.putAll(queryPartLocationForMultiUnit(conn, entry, partitionIdSet, subsequent4));
        }
        log.info("Query the leader location \"{}\" in multi unit finished. Elapsed: {}", table, clock);

        // Reached when replicas were found but none of them is a leader, because each batch result
        // filters out partitions without a leader.
        if (MapUtils.isEmpty(partLeaderLocationMap)) {
            throw new IllegalStateException("The leader location of table: \"" + table + "\" is not exists.");
        }
        return partLeaderLocationMap;
    }

    /**
     * 查询一个 Unit 中的分区 Leader 地址
     *
     * @param conn       数据库连接
     * @param tableEntry 表元数据
     * @param partIds    分区 ID 集
     * @return 第 1 分区 -> 10.10.10.1:2881
     */
    static Map<Long, String> queryPartLocationForOneUnit(Connection conn, TableEntry tableEntry, List<Long> partIds, boolean subsequent4) {
        // 4.x servers use their own query; the rest of this method is the 3.x path.
        if (subsequent4) {
            return TableEntryHelperFor4.queryPartLocationForOneUnit(conn, tableEntry, partIds);
        }

        // At most five attempts. Each empty or failed attempt increments retryTimes and sleeps,
        // and the loop ends when retryTimes reaches 5 or a valid replica turns up.
        int retryTimes = 0;
        boolean hasValidReplica = false;
        Map<Long, PartitionLocation> locationMap = new HashMap<>();
        String table = tableEntry.getTableName();
        while (!hasValidReplica && retryTimes < 5) {
            // The statement is prepared again on each attempt, and try-with-resources closes it
            // even when the attempt fails.
            try (PreparedStatement pstmt = conn.prepareStatement(CHECK_LEADER_ADDRESS)) {
                pstmt.setString(1, tableEntry.getTenantName());
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        ReplicaLocation replica = new ReplicaLocation();
                        replica.setRole(ObServerRole.LEADER);
                        replica.setReplicaType(ObReplicaType.UNKNOWN);
                        // Uses inner_port rather than sql_port. The role is fixed to LEADER, so
                        // each unit address in the primary zone stands as leader for all requested
                        // partitions.
                        replica.setAddr(new ObServerAddr(rs.getString("svr_ip"), rs.getLong("inner_port")));
                        if (!replica.isValid()) {
                            log.warn("Ignore the invalid replica: {}, table: {}, part: [{}]", replica, table, partIds);
                            continue;
                        }
                        hasValidReplica = true;
                        // putIfAbsent keeps the first valid server for each id, so when several
                        // rows come back, every id maps to the first valid server.
                        for (Long partId : partIds) {
                            PartitionLocation location = new PartitionLocation();
                            location.addReplica(replica);
                            location.setPartId(partId);
                            locationMap.putIfAbsent(partId, location);
                        }
                    }
                    // A query that returns no valid row advances retryTimes here, an exception in
                    // the catch below.
                    if (!hasValidReplica) {
                        ++retryTimes;
                        // 随机退避后重试
                        if (!backoff(retryTimes)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("Failed to get partition location. table: {}, part: [{}]", table, partIds, e);
                ++retryTimes;
                if (!backoff(retryTimes)) {
                    break;
                }
            }
        }

        // Reached after five attempts without a valid replica, or after an interrupted backoff.
        if (!hasValidReplica) {
            throw new IllegalStateException("No valid replicas were found after retry " + retryTimes + " times. table: \"" + table + "\", part: [" + partIds + "]");
        }

        if (retryTimes > 0) {
            log.info("Retry {} times to get partition location. Table: {}, Part: [{}]", retryTimes, table, partIds);
        }
        if (MapUtils.isEmpty(locationMap)) {
            return new HashMap<>(0);
        }
        // Only partitions whose location reports a leader are kept; keys are partition ids and
        // values are leader addresses.
        return locationMap.values().stream().filter(PartitionLocation::existLeader).collect(Collectors.toMap(PartitionLocation::getPartId, PartitionLocation::getLeaderAddress, (k1, k2) -> k2));
    }

    /**
     * 查询多个 Unit 中的分区 Leader 地址
     *
     * @param conn    数据库连接
     * @param entry   表元数据
     * @param partIds 分区 ID 集
     * @return 第 1 分区 -> 10.10.10.1:2881
     */
    static Map<Long, String> queryPartLocationForMultiUnit(Connection conn, TableEntry entry, Set<Long> partIds, boolean subsequent4) {
        if (subsequent4) {
            return TableEntryHelperFor4.queryPartLocationForMultiUnit(conn, entry, partIds);
        }

        int retryTimes = 0;
        boolean hasValidReplica = false;
        String table = entry.getTableName();
        // Ids are quoted and joined, for example {3, 7} gives '3','7', and placed into the IN
        // clause. Tenant, database and table stay bound parameters.
        String args = partIds.stream().map(id -> "'" + id + "'").collect(Collectors.joining(","));
        String sql = MessageFormat.format(PROXY_PART_LEADER_LOCATION_SQL, args);

        Map<Long, PartitionLocation> locationMap = new HashMap<>();
        while (!hasValidReplica && retryTimes < 5) {
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, entry.getTenantName());
                pstmt.setString(2, entry.getDatabaseName());
                pstmt.setString(3, entry.getTableName());
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        // getLong returns 0 for a SQL NULL partition_id.
                        Long partId = rs.getLong("partition_id");
                        ReplicaLocation replica = new ReplicaLocation();
                        replica.setRole(ObServerRole.getRole(rs.getInt("role")));
                        replica.setReplicaType(ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                        replica.setAddr(new ObServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port")));
                        if (!replica.isValid()) {
                            log.warn("Ignore the invalid replica: {}, table: {}, part: [{}]", replica, table, args);
                            continue;
                        }

                        // Rows of one partition collect into one PartitionLocation: getOrDefault
                        // fetches the existing one, putIfAbsent stores only the first, and the
                        // schema version of the last row wins.
                        PartitionLocation location = locationMap.getOrDefault(partId, new PartitionLocation());
                        location.addReplica(replica);
                        location.setPartId(partId);
                        location.setSchemaVersion(rs.getLong("schema_version"));
                        locationMap.putIfAbsent(partId, location);
                        hasValidReplica = true;
                    }

                    if (!hasValidReplica) {
                        ++retryTimes;
                        // 随机退避后重试
                        if (!backoff(retryTimes)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("Query leader location failed. table: {}, part: [{}]", table, args, e);
                ++retryTimes;
                if (!backoff(retryTimes)) {
                    break;
                }
            }
        }

        if (!hasValidReplica) {
            throw new IllegalStateException("No valid replicas were found after retry " + retryTimes + " times. table: \"" + table + "\", part: [" + args + "]");
        }

        if (retryTimes > 0) {
            log.info("Retry {} times to get partition location. Table: {}, Part: [{}]", retryTimes, table, args);
        }
        if (MapUtils.isEmpty(locationMap)) {
            return new HashMap<>(0);
        }
        // Partitions seen only with invalid replicas never enter locationMap, so they are absent
        // from the result rather than mapped to null.
        return locationMap.values().stream().filter(PartitionLocation::existLeader).collect(Collectors.toMap(PartitionLocation::getPartId, PartitionLocation::getLeaderAddress, (k1, k2) -> k2));
    }

    static boolean isOneUnitWithNonRandomPrimaryZone(Connection conn, TableEntry entry, boolean subsequent4) throws Exception {
        if (subsequent4) {
            // The 4.x check takes only the connection and whether the tenant runs in Oracle mode.
            boolean isOracle = entry.getServerMode().isOracleMode();
            return TableEntryHelperFor4.isOneUnitWithNonRandomPrimaryZone(conn, isOracle);
        }

        String tenant = entry.getTenantName();

        try (PreparedStatement ps = conn.prepareStatement(CHECK_UNIT_PRIMARY_ZONE_COUNT)) {
            ps.setString(1, tenant);
            try (ResultSet rs = ps.executeQuery()) {
                // An empty result counts as false, and so does any count other than 1, such as 0
                // or 3.
                return rs.next() && rs.getInt(1) == 1;
            }
        }
    }

    static void queryTablePart(Connection conn, TableEntry entry) throws Exception {
        try (PreparedStatement pstmt = conn.prepareStatement(PROXY_PART_INFO_SQL)) {
            pstmt.setLong(1, entry.getTableId());
            try (ResultSet rs = pstmt.executeQuery()) {
                // Passing false selects the 3.x columns. part_key_precision and part_key_scale are
                // not read, and part types are decoded with the pre-4.x mapping.
                entry.setTablePart(extractTablePart(entry, rs, false));
            }
        }
    }

    static void queryPartMeta(Connection conn, TableEntry entry, ObPartFuncTypeOld partType) throws Exception {
        try (PreparedStatement pstmt = conn.prepareStatement(PROXY_PARTITION_SQL)) {
            pstmt.setLong(1, entry.getTableId());
            try (ResultSet rs = pstmt.executeQuery()) {
                // Each branch casts the level-one descriptor to the class that extractPartDesc
                // created for that part type.
                if (partType.isRangePart()) {
                    List<ObCmpKV<ObPartItem, Long>> bounds = extractRangePart(rs, entry);
                    ((ObRangePartDesc) entry.getTablePart().getPartDesc()).setBounds(bounds);
                    if (bounds == null) {
                        log.error("Failed to get range partition. Table: {}", entry.getTableName());
                    }
                } else if (partType.isListPart()) {
                    Map<ObPartItem, Long> maps = extractListPart(rs, entry);
                    ((ObListPartDesc) entry.getTablePart().getPartDesc()).setMaps(maps);
                    if (maps == null) {
                        log.error("Failed to get list partition. Table: {}", entry.getTableName());
                    }
                } else if (partType.isKeyPart() || partType.isHashPart()) {
                    // Replaces the default p0..pN-1 name map, set in extractPartDesc, with the
                    // names the proxy view returned. An empty result leaves an empty map.
                    extractKeyHashPart(rs, entry);
                    if (MapUtils.isEmpty(entry.getTablePart().getPartDesc().getPartNameIdMap())) {
                        // An empty name map means the proxy view returned no rows, so the names
                        // are read from the part system table instead.
                        doAdaptForKeyHashPart(conn, entry, false);
                        log.warn("Adapte to table: \"{}\" as the part name id map is empty", entry.getTableName());
                    }
                } else {
                    log.warn("Unknown partition type: {}", partType);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; queryTableEntry goes on with whatever the descriptor
            // already holds.
            log.warn("Failed to query partition metadata, Table Entry: {}", entry, e);
        }
    }

    static void querySubPartMeta(Connection conn, TableEntry entry, ObPartFuncTypeOld subPartType) throws Exception {
        try (PreparedStatement pstmt = conn.prepareStatement(PROXY_SUB_PARTITION_SQL)) {
            pstmt.setLong(1, entry.getTableId());
            try (ResultSet rs = pstmt.executeQuery()) {
                if (subPartType.isRangePart()) {
                    List<ObCmpKV<ObPartItem, Long>> bounds = extractRangeSubPart(rs, entry);
                    ((ObRangePartDesc) entry.getTablePart().getSubPartDesc()).setBounds(bounds);
                    if (bounds == null) {
                        log.error("Failed to get range subpartition. Table: {}", entry.getTableName());
                    }
                } else if (subPartType.isListPart()) {
                    Map<ObPartItem, Long> maps = extractListSubPart(rs, entry);
                    ((ObListPartDesc) entry.getTablePart().getSubPartDesc()).setMaps(maps);
                    if (maps == null) {
                        log.error("Failed to get list subpartition. Table: {}", entry.getTableName());
                    }
                } else if (subPartType.isKeyPart() || subPartType.isHashPart()) {
                    extractKeyHashSubPart(rs, entry);
                    if (MapUtils.isEmpty(entry.getTablePart().getSubPartDesc().getPartNameIdMap())) {
                        // The fallback marks the subpartitions as templated. buildPartIdNameMap
                        // then combines every first-level name with every synthesized subpartition
                        // name.
                        entry.setUseTemplate(true);
                        entry.getTablePart().getSubPartDesc().setUseTemplate(true);
                        doAdaptForKeyHashPart(conn, entry, true);
                        log.warn("Adapte to table: \"{}\" as the sub part name id map is empty", entry.getTableName());
                    }
                } else {
                    log.warn("Unknown sub partition type: {}", subPartType);
                }
            } catch (Exception e) {
                // Only the inner try is covered here. A failure while preparing the statement
                // still propagates to queryTableEntry.
                log.error("Failed to get sub partition. Table: {}", entry.getTableName(), e);
            }
        }
    }

    /**
     * ids goes into the IN clause exactly as given, so the caller must pass a formatted list such
     * as '1','2'. Unlike the leader-map methods, the result keeps every partition seen with a
     * valid replica, whether it has a leader or not.
     */
    static List<PartitionLocation> queryPartLocations(Connection conn, TableEntryKey key, String ids) {
        int retryTimes = 0;
        boolean hasValidReplica = false;
        String table = key.getTableName();
        String sql = MessageFormat.format(PROXY_PART_LEADER_LOCATION_SQL, ids);

        List<PartitionLocation> partitionLocations = new ArrayList<>();
        while (!hasValidReplica && retryTimes < 5) {
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, key.getTenantName());
                pstmt.setString(2, key.getSchemaName());
                pstmt.setString(3, table);
                try (ResultSet rs = pstmt.executeQuery()) {
                    // A new map on each attempt: attempts without valid replicas add nothing to
                    // the list, so only the locations of the successful attempt are returned.
                    Map<Long, PartitionLocation> locationMap = new HashMap<>();
                    while (rs.next()) {
                        Long partId = rs.getLong("partition_id");
                        PartitionLocation partitionLocation = locationMap.getOrDefault(partId, new PartitionLocation());
                        ReplicaLocation replica = new ReplicaLocation();
                        replica.setRole(ObServerRole.getRole(rs.getInt("role")));
                        replica.setReplicaType(ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                        replica.setAddr(new ObServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port")));
                        if (!replica.isValid()) {
                            log.warn("Ignore the invalid replica: {}, table: {}, part: {}", replica, table, partId);
                            continue;
                        }

                        hasValidReplica = true;
                        partitionLocation.addReplica(replica);
                        partitionLocation.setPartId(partId);
                        partitionLocation.setSchemaVersion(rs.getLong("schema_version"));
                        locationMap.putIfAbsent(partId, partitionLocation);
                    }
                    partitionLocations.addAll(locationMap.values());
                    if (!hasValidReplica) {
                        // 随机退避后重试
                        ++retryTimes;
                        if (!backoff(retryTimes)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("Failed to get partition location. table: {}, part: [{}]", table, ids, e);
                ++retryTimes;
                if (!backoff(retryTimes)) {
                    break;
                }
            }
        }

        if (!hasValidReplica) {
            throw new IllegalStateException("No valid replicas were found after retry " + retryTimes + " times. table: \"" + key.getTableName() + "\", part: [" + ids + "]");
        }

        if (retryTimes > 0) {
            log.debug("Retry {} times to get partition location. Table: {}, Part: [{}]", retryTimes, table, ids);
        }
        return partitionLocations;
    }

    static TableEntry extractTableEntry(ResultSet rs, TableEntryKey key) throws Exception {
        // hasRecord separates "no rows" from "rows whose addresses are all unusable". The second
        // case yields a virtual table entry with no location.
        boolean hasRecord = false;
        TableEntry tableEntry = new TableEntry();
        tableEntry.setClusterName(key.getClusterName());
        tableEntry.setTenantName(key.getTenantName());
        tableEntry.setDatabaseName(key.getSchemaName());
        tableEntry.setTableName(key.getTableName());
        tableEntry.setServerMode(key.getServerMode());

        List<ReplicaLocation> replicas = new ArrayList<>(3);
        while (rs.next()) {
            hasRecord = true;
            // These fields are overwritten on each row, so the last row decides them.
            tableEntry.setTableId(rs.getLong("table_id"));
            tableEntry.setReplicaNum(rs.getLong("replica_num"));
            tableEntry.setPartitionNum(rs.getLong("part_num"));
            tableEntry.setSchemaVersion(rs.getLong("schema_version"));

            Integer tableTypeId = rs.getInt("table_type");
            if (tableTypeId != null) {
                tableEntry.setTableType(ObTableTypeEnum.getObTableTypeEnum(tableTypeId));
            }

            // Set the server address
            String ip = rs.getString("svr_ip");
            Long port = rs.getLong("sql_port");
            // Any IP that CommonUtils.isIpValid rejects, or a port of 0 or less, gives null, and
            // the row adds no replica; buildServerAddr logs the reason.
            ObServerAddr serverAddr = buildServerAddr(ip, port);
            if (serverAddr != null) {
                ReplicaLocation replica = new ReplicaLocation();
                replica.setAddr(serverAddr);
                replica.setRole(ObServerRole.getRole(rs.getInt("role")));
                replica.setReplicaType(ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                if (!replica.isValid()) {
                    log.warn("Ignore the invalid replica: {}, key: {}", replica, key);
                    continue;
                }
                replicas.add(replica);
            }
        }
        // A table with at least one usable replica gets one PartitionLocation holding those
        // replicas in query order.
        if (CollectionUtils.isNotEmpty(replicas)) {
            PartitionLocation partition = new PartitionLocation();
            partition.setReplicas(replicas);
            partition.setSchemaVersion(tableEntry.getSchemaVersion());
            tableEntry.setVirtualTableEntry(false);
            tableEntry.setPartitionLocation(partition);
        } else {
            tableEntry.setVirtualTableEntry(hasRecord);
        }

        // isValid is checked before hasRecord, so an entry built from no rows is checked too.
        // Either way the result is null when there were no rows.
        if (!tableEntry.isValid()) {
            log.error("Invalid table entry: {} ", tableEntry);
            return null;
        }
        return hasRecord ? tableEntry : null;
    }

    static ObTablePart extractTablePart(TableEntry entry, ResultSet rs, boolean subsequentV4) throws Exception {
        // Part-level information comes from the first row only, and every row, the first included,
        // adds one key column.
        boolean isFirstRow = true;
        ObTablePart tablePart = new ObTablePart();
        while (rs.next()) {
            if (isFirstRow) {
                tablePart.setLevel(ObPartLevel.getObPartitionLevel(rs.getLong("part_level")));
                // LEVEL_ONE and above get a first-level descriptor. Only LEVEL_TWO also gets a
                // subpartition descriptor, read from the sub_ columns of the same row.
                if (tablePart.getLevel().getIndex() >= ObPartLevel.LEVEL_ONE.getIndex()) {
                    // 解析一级分区
                    tablePart.setPartDesc(extractPartDesc(entry, rs, ObPartLevel.LEVEL_ONE, subsequentV4));
                }
                if (tablePart.getLevel().getIndex() == ObPartLevel.LEVEL_TWO.getIndex()) {
                    // 解析二级分区
                    tablePart.setSubPartDesc(extractPartDesc(entry, rs, ObPartLevel.LEVEL_TWO, subsequentV4));
                }
                isFirstRow = false;
            }
            // 解析分区表达式以及分区列
            Long partKeyLevel = rs.getLong("part_key_level");
            ObPartColumn partColumn = new ObPartColumn();
            partColumn.setColumnName(rs.getString("part_key_name"));
            partColumn.setColumnIndex(rs.getInt("part_key_idx"));
            int partKeyType = rs.getInt("part_key_type");
            partColumn.setObjType(ObObjType.getObObjType(partKeyType));
            // Type codes 23 and 44 mark a char column and 43 an nstring column. A varchar is an
            // nstring, or code 22 with any collation other than 63.
            partColumn.setCharType(partKeyType == 23 || partKeyType == 44);
            partColumn.setNStringType(partKeyType == 43); // OB_NVARCHAR2
            // This label must exist in the result set, or getLong throws; the 3.x query supplies
            // it through its spare1 alias.
            Long collationType = rs.getLong("part_key_collation_type");
            partColumn.setCollationType(ObCollationType.getObCollationType(collationType));
            partColumn.setVarcharType(partColumn.isNStringType() || (partKeyType == 22 && collationType != 63)); // OB_VARCHAR
            if (subsequentV4) {
                // Only 4.x result sets carry these two columns; the 3.x query lacks them.
                partColumn.setPartKeyPrecision(rs.getInt("part_key_precision"));
                partColumn.setPartKeyScale(rs.getInt("part_key_scale"));
            }
            String defaultValue = rs.getString("part_key_extra");
            ObRefColumnVisitor refColumnVisitor = new ObRefColumnVisitor();
            if (StringUtils.isNotEmpty(defaultValue)) {
                // Backticks and double quotes are stripped and the text is wrapped in parentheses
                // before parsing, so `c1` + 1 becomes (c1 + 1). The visitor then collects the
                // columns the expression refers to.
                defaultValue = defaultValue.replaceAll("[`\"]", "");
                SQLExpr sqlExpr = SQLUtils.toSQLExpr("(" + defaultValue + ")");
                partColumn.setColumnExpr(sqlExpr);
                sqlExpr.accept(refColumnVisitor);
            }
            // Key levels other than one and two are read but stored nowhere.
            if (partKeyLevel == ObPartLevel.LEVEL_ONE.getIndex()) {
                refColumnVisitor.getRefColumns().forEach(e -> tablePart.addRefPartColumn(new ObPartColumn(e)));
                tablePart.addPartColumn(partColumn);
            } else if (partKeyLevel == ObPartLevel.LEVEL_TWO.getIndex()) {
                refColumnVisitor.getRefColumns().forEach(e -> tablePart.addRefSubPartColumn(new ObPartColumn(e)));
                tablePart.addSubPartColumn(partColumn);
            }
        }
        // 设置一级分区类型信息
        ObPartDesc partDesc = tablePart.getPartDesc();
        // Runs after the loop because it needs the complete, ordered column list of each level.
        if (partDesc != null) {
            setPartDescProperty(partDesc, tablePart.getPartColumns());
        }
        // 设置二级分区类型信息
        ObPartDesc subPartDesc = tablePart.getSubPartDesc();
        if (subPartDesc != null) {
            setPartDescProperty(subPartDesc, tablePart.getSubPartColumns());
        }
        return tablePart;
    }

    static void extractKeyHashPart(ResultSet rs, TableEntry entry) throws Exception {
        extractKeyHashPart(rs, entry, false);
    }

    static Map<ObPartItem, Long> extractListPart(ResultSet rs, TableEntry entry) throws Exception {
        return extractListPart(rs, entry, false);
    }

    static List<ObCmpKV<ObPartItem, Long>> extractRangePart(ResultSet rs, TableEntry entry) throws Exception {
        return extractRangePart(rs, entry, false);
    }

    static Map<ObPartItem, Long> extractListSubPart(ResultSet rs, TableEntry entry) throws Exception {
        return extractListPart(rs, entry, true);
    }

    static List<ObCmpKV<ObPartItem, Long>> extractRangeSubPart(ResultSet rs, TableEntry entry) throws Exception {
        return extractRangePart(rs, entry, true);
    }

    static void extractKeyHashSubPart(ResultSet rs, TableEntry entry) throws Exception {
        extractKeyHashPart(rs, entry, true);
    }

    /**
     * Builds the routing map from value item to id in row order, plus the name-to-id map. For
     * non-template subpartitions it also builds the value maps and name lists of each parent.
     */
    static Map<ObPartItem, Long> extractListPart(ResultSet rs, TableEntry entry, boolean isSubPart) throws Exception {
        ObTablePart tablePart = entry.getTablePart();
        String fieldName = isSubPart ? "sub_part_id" : "part_id";
        ObPartDesc partDesc = isSubPart ? tablePart.getSubPartDesc() : tablePart.getPartDesc();

        Map<ObPartItem, Long> maps = new LinkedHashMap<>();
        Map<String, Long> partNameIdMap = new LinkedHashMap<>();
        Map<Long, List<String>> partIdSubNamesMap = new HashMap<>();

        List<ObObjType> types = ((ObListPartDesc) partDesc).getTypes();
        List<ObPartColumn> partColumns = partDesc.getPartColumns();
        while (rs.next()) {
            Long firstPartId = rs.getLong("part_id");
            String partName = rs.getString("part_name");
            Map<ObPartItem, Long> subMap = null;
            if (isSubPart) {
                // A part_id of -1 marks a template subpartition. Each row rewrites the flag on the
                // entry, so the last row decides it.
                boolean useTemplate = firstPartId == -1;
                entry.setUseTemplate(useTemplate);
                partDesc.setUseTemplate(useTemplate);
                // Template rows keep subMap null. Non-template rows reuse the map already stored
                // for this parent id, or start a new one.
                subMap = useTemplate ? subMap : ((ObListPartDesc) partDesc).getSubMaps().getOrDefault(firstPartId, new HashMap<>());
            }

            // 解析list的partition数组
            String highBoundVal = rs.getString("high_bound_val");
            highBoundVal = highBoundVal == null ? "" : highBoundVal.trim();
            // An empty value is only logged; it still goes through the parsing below.
            if (highBoundVal.length() < 1) {
                log.warn("Bad high_bound_val: [{}], table: {}", highBoundVal, entry.getTableName());
            }

            // Only one outer pair of parentheses is stripped, so (1,'a'),(2,'b') becomes
            // 1,'a'),(2,'b'.
            if (highBoundVal.startsWith("(") && highBoundVal.endsWith(")")) {
                highBoundVal = highBoundVal.substring(1, highBoundVal.length() - 1);
            }
            List<List<Object>> highBoundList = Lists.newArrayList();
            // Continuing the example, the split gives 1,'a' and 2,'b'. Each is wrapped in
            // parentheses again and parsed into its own two-value list.
            if (highBoundVal.contains("),(")) {
            
                // '),(' 为分界线，此处按照多组 list 分区字段来解析
                // (1,'p1',1),(2,'p2',2),(3,'p3',3),(4,'p4',4),(5,'p5',5),(DEFAULT)
                highBoundList = Arrays.stream(highBoundVal.split("\\),\\(")).map(e -> parseHighBoundVal("(" + e + ")")).collect(Collectors.toList());
            } else if (types.size() == 1) {
                // 只有一个分区列，可能用逗号分开的
                // partition by list(a) (partition p0 values in (1,2,3), partition p1 values in (4,5,6));
                highBoundList = Arrays.stream(highBoundVal.split(",")).map(e -> parseHighBoundVal("(" + e + ")")).collect(Collectors.toList());
            } else {
                // With several columns and no group separator, the whole text is one tuple; for
                // example 1,'a' parses into one two-value list.
                highBoundList.add(parseHighBoundVal("(" + highBoundVal + ")"));
            }
            // For subpartitions this reads sub_part_id, so the maps hold subpartition ids while
            // firstPartId keeps the parent.
            Long partId = rs.getLong(fieldName);
            for (List<Object> highBound : highBoundList) {
                ObPartItem key = ObPartDesc.DEFAULT_PART_ITEM;
                Object firstHighBoundValue = highBound.get(0);
                // A first value of default, in any letter case, maps to the shared
                // DEFAULT_PART_ITEM instead of a typed item.
                if (!(firstHighBoundValue instanceof String) || !"default".equalsIgnoreCase((String) firstHighBoundValue)) {
                    key = ObPartItem.getObPartItem(partColumns, types, highBound);
                }

                // For first-level parts this flag is whatever the entry held before, since only
                // subpartition rows set it.
                if (!entry.isUseTemplate()) {
                    List<String> subPartNames = partIdSubNamesMap.getOrDefault(firstPartId, new ArrayList<>());
                    subPartNames.add(partName);
                    partIdSubNamesMap.putIfAbsent(firstPartId, subPartNames);
                    key.setFirstPartId(firstPartId);
                    if (subMap != null) {
                        subMap.put(key, partId);
                    }
                }

                // A later row with an equal key or name overwrites the earlier entry.
                maps.put(key, partId);
                partNameIdMap.put(partName, partId);
            }
            ((ObListPartDesc) partDesc).getSubMaps().putIfAbsent(firstPartId, subMap);
        }
        partDesc.setPartNameIdMap(partNameIdMap);
        partDesc.setPartIdSubNamesMap(partIdSubNamesMap);
        return maps;
    }

    static List<ObCmpKV<ObPartItem, Long>> extractRangePart(ResultSet rs, TableEntry entry, boolean isSubPart) throws Exception {
        ObTablePart tablePart = entry.getTablePart();
        String fieldName = isSubPart ? "sub_part_id" : "part_id";
        ObPartDesc partDesc = isSubPart ? tablePart.getSubPartDesc() : tablePart.getPartDesc();

        Map<String, Long> partNameIdMap = new HashMap<>();
        Map<Long, List<String>> partIdSubNamesMap = new HashMap<>();
        List<ObCmpKV<ObPartItem, Long>> bounds = new ArrayList<>();
        List<ObObjType> types = ((ObRangePartDesc) partDesc).getTypes();
        List<ObPartColumn> partColumns = partDesc.getPartColumns();
        while (rs.next()) {
            Long firstPartId = rs.getLong("part_id");
            Long partId = rs.getLong(fieldName);
            String partName = rs.getString("part_name");
            // The bound is wrapped in parentheses, so a multi-column bound such as 10,20 parses as
            // one list of values.
            List<Object> highBoundVal = parseHighBoundVal("(" + rs.getString("high_bound_val") + ")");
            ObPartItem item = ObPartItem.getObPartItem(partColumns, types, highBoundVal);
            if (isSubPart) {
                // Same template rule as in extractListPart: a parent id of -1 means template, and
                // the last row decides.
                boolean useTemplate = firstPartId == -1;
                entry.setUseTemplate(useTemplate);
                partDesc.setUseTemplate(useTemplate);
                item.setFirstPartId(firstPartId);
                if (!entry.isUseTemplate()) {
                    List<String> subPartNames = partIdSubNamesMap.getOrDefault(firstPartId, new ArrayList<>());
                    subPartNames.add(partName);
                    partIdSubNamesMap.putIfAbsent(firstPartId, subPartNames);

                    // Non-template subpartition bounds are grouped under their parent id, so each
                    // first-level part gets its own bound list.
                    List<ObCmpKV<ObPartItem, Long>> subList = ((ObRangePartDesc) partDesc).getSubBoundsMap().getOrDefault(firstPartId, new ArrayList<>());
                    subList.add(new ObCmpKV<>(item, partId));
                    ((ObRangePartDesc) partDesc).getSubBoundsMap().putIfAbsent(firstPartId, subList);
                }
            }

            partNameIdMap.put(partName, partId);
            bounds.add(new ObCmpKV<>(item, partId));
        }
        partDesc.setPartNameIdMap(partNameIdMap);
        partDesc.setPartIdSubNamesMap(partIdSubNamesMap);
        // Sorting uses ObCmpKV's ordering: each parent's list for non-template subpartitions, and
        // the flat bounds list otherwise.
        if (isSubPart && !entry.isUseTemplate()) {
            Map<Long, List<ObCmpKV<ObPartItem, Long>>> sortedMap = ((ObRangePartDesc) partDesc).getSubBoundsMap();
            for (Long firstPartId : sortedMap.keySet()) {
                Collections.sort(sortedMap.get(firstPartId));
            }
            ((ObRangePartDesc) partDesc).setSubBoundsMap(sortedMap);
        } else {
            Collections.sort(bounds);
        }
        
        return bounds;
    }

    /**
     * Reads only names and ids, because key and hash parts have no bound values.
     */
    static void extractKeyHashPart(ResultSet rs, TableEntry entry, boolean isSubPart) throws Exception {
        ObTablePart tablePart = entry.getTablePart();
        String fieldName = isSubPart ? "sub_part_id" : "part_id";
        ObPartDesc partDesc = isSubPart ? tablePart.getSubPartDesc() : tablePart.getPartDesc();

        Map<String, Long> partNameIdMap = new HashMap<>();
        Map<Long, List<String>> partIdSubNamesMap = new HashMap<>();
        while (rs.next()) {
            Long firstPartId = rs.getLong("part_id");
            if (isSubPart) {
                boolean useTemplate = firstPartId == -1;
                entry.setUseTemplate(useTemplate);
                partDesc.setUseTemplate(useTemplate);
            }

            Long partId = rs.getLong(fieldName);
            String partName = rs.getString("part_name");
            partNameIdMap.put(partName, partId);

            if (!entry.isUseTemplate()) {
                List<String> subPartNames = partIdSubNamesMap.getOrDefault(firstPartId, new ArrayList<>());
                subPartNames.add(partName);
                partIdSubNamesMap.putIfAbsent(firstPartId, subPartNames);
            }
        }
        partDesc.setPartNameIdMap(partNameIdMap);
        partDesc.setPartIdSubNamesMap(partIdSubNamesMap);
    }

    static void doAdaptForKeyHashPart(Connection conn, TableEntry entry, boolean isSubPart) throws Exception {
        String sql = null;
        // Servers from 2.2 on are queried through the virtual tables, older ones through the plain
        // tables.
        boolean isObserver22 = entry.getServerMode().isSubsequentFrom("2.2");
        if (isSubPart) {
            Map<String, Long> partNameIdMap = new HashMap<>();
            sql = isObserver22 ? SUB_PART_ADAPTIVE_SQL_V2 : SUB_PART_ADAPTIVE_SQL_V1;
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setLong(1, entry.getTableId());
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        int subPartNum = rs.getInt("sub_part_num");
                        // Names are made up from the count, so sub_part_num 3 gives p0 -> 0, p1 ->
                        // 1, p2 -> 2. Several rows merge into one map, and later rows overwrite
                        // equal names.
                        for (int i = 0; i < subPartNum; i++) {
                            partNameIdMap.put("p" + i, (long) i);
                        }
                    }
                }
            }
            entry.getTablePart().getSubPartDesc().setPartNameIdMap(partNameIdMap);
            return;
        }

        sql = isObserver22 ? PART_ADAPTIVE_SQL_V2 : PART_ADAPTIVE_SQL_V1;
        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setLong(1, entry.getTableId());
            try (ResultSet rs = pstmt.executeQuery()) {
                // isSubPart is false here, so the result set needs only part_id and part_name.
                extractKeyHashPart(rs, entry, isSubPart);
            }
        }
    }

    /**
     * Column order is kept, so the types line up with list values by position.
     */
    static List<ObObjType> parseListPartTypes(List<ObPartColumn> partColumns) {
        if (CollectionUtils.isEmpty(partColumns)) {
            return Lists.newArrayList();
        }
        return partColumns.stream().map(ObPartColumn::getObjType).collect(Collectors.toList());
    }

    static void setPartDescProperty(ObPartDesc partDesc, List<ObPartColumn> partColumns) {
        // A null descriptor or column list leaves the descriptor unchanged.
        if (partDesc == null || partColumns == null) {
            return;
        }

        ObPartFuncType obPartFuncType = partDesc.getPartFuncType();
        if (obPartFuncType.isKeyPart()) {
            String partExpr = partDesc.getPartExpr();
            if (StringUtils.isBlank(partExpr)) {
                // A key descriptor without an expression gets its column names joined by commas,
                // for example c1,c2.
                partDesc.setPartExpr(partColumns.stream().map(ObPartColumn::getColumnName).collect(Collectors.joining(",")));
            }
        } else if (obPartFuncType.isHashPart()) {
            ObHashPartDesc hashPartDesc = (ObHashPartDesc) partDesc;
            if (CollectionUtils.isEmpty(hashPartDesc.getPartColumns())) {
                hashPartDesc.setPartColumns(partColumns);
            }
        } else if (obPartFuncType.isListPart()) {
            ((ObListPartDesc) partDesc).setTypes(parseListPartTypes(partColumns));
        }
        // Every descriptor ends up with this level's columns, whichever branch ran above.
        partDesc.setPartColumns(partColumns);
    }

    static ObPartDesc extractPartDesc(TableEntry entry, ResultSet rs, ObPartLevel level, boolean subsequentV4) throws Exception {
        String tableName = entry.getTableName();
        // Level two reads the same columns with a sub_ prefix, for example sub_part_type.
        String partLevelPrefix = level == ObPartLevel.LEVEL_TWO ? "sub_" : "";
        ObPartFuncType partType = ObPartFuncType.getObPartFuncType(rs.getLong(partLevelPrefix + "part_type"), subsequentV4);

        String partExpr = rs.getString(partLevelPrefix + "part_expr");
        // Quotes and backticks are removed here as they are for part_key_extra; part_expr must not
        // be null at this point.
        partExpr = partExpr.replaceAll("[\"`]", "");
        if (partType.isRangePart()) {
            ObRangePartDesc rangePartDesc = new ObRangePartDesc(subsequentV4);
            rangePartDesc.setTableName(tableName);
            rangePartDesc.setPartExpr(partExpr);
            rangePartDesc.setPartFuncType(partType);
            String rangeType = rs.getString(partLevelPrefix + "part_range_type");
            // part_range_type is a comma-separated list of type codes, one per partition column;
            // each is trimmed and decoded, so '22, 4' gives two ObObjType values.
            rangePartDesc.setTypes(Arrays.stream(rangeType.split(",")).map(t -> ObObjType.getObObjType(Integer.valueOf(t.trim()))).collect(Collectors.toList()));
            return rangePartDesc;
        } else if (partType.isHashPart()) {
            ObHashPartDesc hashPartDesc = new ObHashPartDesc(entry.getServerMode(), subsequentV4);
            hashPartDesc.setTableName(tableName);
            hashPartDesc.setPartExpr(partExpr);
            hashPartDesc.setPartFuncType(partType);
            // On 4.x the sub_part_num column is not read for the second level, so that descriptor
            // keeps its initial part count.
            if (!subsequentV4 || StringUtils.isEmpty(partLevelPrefix)) {
                hashPartDesc.setPartNum(rs.getInt( partLevelPrefix + "part_num"));
            }
            hashPartDesc.setPartSpace(rs.getInt( partLevelPrefix + "part_space"));
            // Default names p0..pN-1 map to ids 0..N-1 until queryPartMeta replaces them.
            hashPartDesc.setPartNameIdMap(buildDefaultPartNameIdMap(hashPartDesc.getPartNum()));
            return hashPartDesc;
        } else if (partType.isKeyPart()) {
            ObKeyPartDesc keyPartDesc = new ObKeyPartDesc(entry.getServerMode(), subsequentV4);
            keyPartDesc.setTableName(tableName);
            keyPartDesc.setPartExpr(partExpr);
            keyPartDesc.setPartFuncType(partType);
            if (!subsequentV4 || StringUtils.isEmpty(partLevelPrefix)) {
                keyPartDesc.setPartNum(rs.getInt( partLevelPrefix + "part_num"));
            }
            keyPartDesc.setPartSpace(rs.getInt( partLevelPrefix + "part_space"));
            keyPartDesc.setPartNameIdMap(buildDefaultPartNameIdMap(keyPartDesc.getPartNum()));
            return keyPartDesc;
        } else if (partType.isListPart()) {
            ObListPartDesc listPartDesc = new ObListPartDesc(subsequentV4);
            listPartDesc.setTableName(tableName);
            listPartDesc.setPartExpr(partExpr);
            listPartDesc.setPartFuncType(partType);
            // The list types are filled later by setPartDescProperty, and the value maps by
            // extractListPart.
            return listPartDesc;
        }

        // Unknown types give null, and the caller then stores no descriptor for that level.
        log.error("Unsupported {}part type: {}", (level == ObPartLevel.LEVEL_TWO ? "sub " : ""), partType);
        return null;
    }

    static ObServerAddr buildServerAddr(String ip, Long port) {
        // Addresses that CommonUtils reports as virtual are logged at info level and all others at
        // error level; both cases return null.
        if (CommonUtils.isIpValid(ip) && port > 0) {
            return new ObServerAddr(ip, port);
        } else if (CommonUtils.isVirtualAddr(ip, port)) {
            log.info("Invalid observer address: [{}:{}] was found", ip, port);
        } else {
            log.error("Invalid observer address: [{}:{}] was found", ip, port);
        }

        return null;
    }

    static Map<String, Long> buildDefaultPartNameIdMap(int partNum) {
        // For example, partNum 3 gives {p0=0, p1=1, p2=2}. A partNum of 0 gives an empty map, and
        // a negative count makes limit throw.
        return Stream.iterate(0L, i -> i + 1).limit(partNum).collect(Collectors.toMap(i -> "p" + i, i -> i, (k1, k2) -> k2));
    }

    /**
     * 构建分区 ID -> 分区名集合的映射
     */
    static Map<Long, Set<String>> buildPartIdNameMap(TableEntry tableEntry) {
        return buildPartIdNameMap(tableEntry, false);
    }

    /**
     * 构建分区 ID -> 分区名集合的映射，4.x 及之后的版本以 tablet ID 作为键
     */
    static Map<Long, Set<String>> buildPartIdNameMap(TableEntry tableEntry, boolean isSubsequentV4) {
        // A non-partitioned table maps its single id 0 to an empty name.
        if (tableEntry.isNonPartitionTable()) {
            Map<Long, Set<String>> partitionMap = new HashMap<>(1);
            partitionMap.put(0L, Sets.newHashSet(""));
            return partitionMap;
        }
        String table = tableEntry.getTableName();
        ObTablePart tablePart = tableEntry.getTablePart();
        ObPartDesc partDesc = tablePart.getPartDesc();
        if (partDesc == null) {
            Map<Long, Set<String>> partitionMap = new HashMap<>(1);
            partitionMap.put(0L, Sets.newHashSet(""));
            log.error("The partition desc is null for table: \"{}\", please check it now....", table);
            return partitionMap;
        }

        Map<Long, Set<String>> partIdNameMap = new HashMap<>();
        Map<String, Long> partNameIdMap = partDesc.getPartNameIdMap();
        if (!tablePart.isSubPartitioned()) {
            // On 4.x the keys are tablet ids looked up through partIdTabletIdMap. An id missing
            // from that map puts its names under a null key.
            if (isSubsequentV4) {
                for (Entry<String, Long> e: partNameIdMap.entrySet()) {
                    Long tabletId = tablePart.getPartIdTabletIdMap().get(e.getValue());
                    Set<String> partNames = partIdNameMap.getOrDefault(tabletId, Sets.newHashSet());
                    partNames.add(e.getKey());
                    partIdNameMap.putIfAbsent(tabletId, partNames);
                }
                 return partIdNameMap;
            }
            for (Entry<String, Long> e : partNameIdMap.entrySet()) {
                // Several names with the same id end up in one set.
                Set<String> partNames = partIdNameMap.getOrDefault(e.getValue(), Sets.newHashSet());
                partNames.add(e.getKey());
                partIdNameMap.putIfAbsent(e.getValue(), partNames);
            }
            return partIdNameMap;
        }

        ObPartDesc subPartDesc = tablePart.getSubPartDesc();
        if (subPartDesc == null) {
            log.error("The subpartition desc is null for table: \"{}\", please check it now....", table);
            return partIdNameMap;
        }

        Map<String, Long> subPartNameIdMap =  subPartDesc.getPartNameIdMap();
        // Template subpartitions combine every first-level name with every subpartition name, so
        // p0 and p1 give p0sp1. The key is the id that generatePartId builds from both ids.
        if (tableEntry.isUseTemplate()) {
            for (Entry<String, Long> se: partNameIdMap.entrySet()) {
                for (Entry<String, Long> spe: subPartNameIdMap.entrySet()) {
                    Long partId = ObPartIdCalculator.generatePartId(se.getValue(), spe.getValue());
                    Set<String> partNames = partIdNameMap.getOrDefault(partId, Sets.newHashSet());
                    String partName = se.getKey() + "s" + spe.getKey();
                    partNames.add(partName);
                    partIdNameMap.putIfAbsent(partId, partNames);
                }
            }
        } else {
            if (isSubsequentV4) {
                // Only subpartition names are used here, and each is keyed by its own tablet id.
                for (Entry<String, Long> se: subPartNameIdMap.entrySet()) {
                    Long tabletId = tablePart.getPartIdTabletIdMap().get(se.getValue());
                    Set<String> subPartNames = partIdNameMap.getOrDefault(tabletId, Sets.newHashSet());
                    subPartNames.add(se.getKey());
                    partIdNameMap.putIfAbsent(tabletId, subPartNames);
                }
            } else {
                for (Entry<String, Long> se: partNameIdMap.entrySet()) {
                    // For each parent, the subpartition names collected under its id during
                    // extraction are paired with their own ids.
                    List<String> subPartNames = subPartDesc.getPartIdSubNamesMap().get(se.getValue());
                    for (String subPartName : subPartNames) {
                        Long partId = ObPartIdCalculator.generatePartId(se.getValue(), subPartNameIdMap.get(subPartName));
                        Set<String> partNames = partIdNameMap.getOrDefault(partId, Sets.newHashSet());
                        partNames.add(subPartName);
                        partIdNameMap.putIfAbsent(partId, partNames);
                    }
                }
            }
        }
        return partIdNameMap;
    }

    private static List<Object> parseHighBoundVal(String highBoundValString) {
        // The string must be a complete SQL expression, which is why callers wrap raw values in
        // parentheses first.
        SQLExpr sqlExpr = SQLUtils.toSQLExpr(highBoundValString);
        List<Object> output = new ArrayList<>();
        resolveExpr(output, sqlExpr);

        return output;
    }

    /**
     * Nested lists are flattened depth-first, so leaf values come out left to right. A leaf is
     * whatever ObPartEvalVisitor stored under "eval.value", and null if it stored nothing; the
     * DEFAULT keyword, which it does not evaluate, comes out as "default".
     */
    private static void resolveExpr(List<Object> payload, SQLExpr sqlExpr) {
        if (sqlExpr instanceof SQLListExpr) {
            List<SQLExpr> items = ((SQLListExpr) sqlExpr).getItems();
            for (SQLExpr item : items) {
                resolveExpr(payload, item);
            }
        } else {
            ObPartEvalVisitor obPartEvalVisitor = new ObPartEvalVisitor();
            sqlExpr.accept(obPartEvalVisitor);
            payload.add(sqlExpr instanceof SQLDefaultExpr ? "default" : sqlExpr.getAttributes().get(SQLEvalVisitor.EVAL_VALUE));
        }
    }

    /**
     * Sleeps the random backoff of the given retry. An interrupted sleep keeps the flag for
     * the caller and returns false, so the caller stops retrying.
     */
    private static boolean backoff(int retryTimes) {
        try {
            // The sleep is 10 to 109 ms times (2 << retryTimes), so retry 1 sleeps 40 to 436 ms
            // and retry 5 sleeps 640 to 6976 ms. The callers' loops also sleep after their last
            // failed attempt.
            Thread.sleep((new Random().nextInt(100) + 10) * (2L << retryTimes));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Lombok generates getters, setters, equals, hashCode and toString, and the all-args
     * constructor takes init, then leader.
     */
    @Data
    @AllArgsConstructor
    static class LocationState {
        private boolean init;
        private String leader;

        /**
         * True only when the probe succeeded and found an address; a blank leader sends callers to
         * the batched query.
         */
        public boolean isOneUnitWithNonRandomPrimaryZone() {
            return init && StringUtils.isNotBlank(leader);
        }

    }
}
