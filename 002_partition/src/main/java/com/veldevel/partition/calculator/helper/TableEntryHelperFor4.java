/*
 * Loads a table's partition metadata and leader addresses from the proxy virtual tables with plain
 * JDBC. queryTableEntry first reads the base entry. For a partitioned table it then reads the
 * partition-key info and each level's partitions, filling the position and tablet maps; the shared
 * TableEntryHelper extractors parse the rows. Leaders are found either from the unit views, which
 * give every id one address, or per tablet from the leader rows. isOneUnitWithNonRandomPrimaryZone
 * checks the condition the first form relies on. Every query binds its arguments through prepare
 * and closes its statements and result sets.
 */
package com.veldevel.partition.calculator.helper;

import com.veldevel.partition.calculator.enums.ObPartFuncType;
import com.veldevel.partition.calculator.model.ObReplicaType;
import com.veldevel.partition.calculator.model.ObServerAddr;
import com.veldevel.partition.calculator.model.ObServerRole;
import com.veldevel.partition.calculator.model.ReplicaLocation;
import com.veldevel.partition.calculator.model.TableEntry;
import com.veldevel.partition.calculator.model.TableEntryKey;
import com.veldevel.partition.metadata.desc.ObListPartDesc;
import com.veldevel.partition.metadata.desc.ObPartDesc;
import com.veldevel.partition.metadata.desc.ObRangePartDesc;
import com.veldevel.partition.metadata.desc.ObTablePart;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads table entries and leader locations from servers of 4.0 and later. There every leaf
 * partition is stored in a tablet, so the entry maps (sub)partition ids to tablet ids, hash
 * positions to partition ids, and leaders are looked up by tablet id.
 */
public class TableEntryHelperFor4 {
    private static final Logger log = LoggerFactory.getLogger(TableEntryHelperFor4.class);

    /**
     * tablet_id=0 gives the replicas of the table's first tablet, one per row.
     */
    static final String PROXY_PLAIN_SCHEMA_SQL = "select svr_ip, sql_port, table_id, table_type, role, part_num, replica_num, schema_version, spare1 from oceanbase.__all_virtual_proxy_schema where tenant_name=? and database_name=? and table_name=? and tablet_id=0 order by role asc";
    /**
     * Rows come ordered by part_key_level, then part_key_idx, so first-level keys precede
     * second-level keys, each in column index order. spare1 is read as the key collation.
     */
    static final String PROXY_PART_INFO_SQL = "select part_level, part_num, part_type, part_space, part_expr, part_range_type, sub_part_num, sub_part_type, sub_part_space, sub_part_range_type, sub_part_expr, part_key_name, part_key_type, part_key_idx, part_key_level, part_key_extra, part_key_precision, part_key_scale, spare1 as part_key_collation_type from oceanbase.__all_virtual_proxy_partition_info where tenant_name=? and table_id=? order by part_key_level, part_key_idx";
    /**
     * Ordered by part_idx so rows arrive in partition position order.
     */
    static final String PROXY_PARTITION_SQL = "select part_id, part_name, high_bound_val, part_idx, tablet_id from oceanbase.__all_virtual_proxy_partition where tenant_name=? and table_id=? order by part_idx";
    /**
     * Ordered by parent part_id, then sub_part_idx, so each parent's subpartitions arrive together
     * in position order.
     */
    static final String PROXY_SUB_PARTITION_SQL = "select part_id, sub_part_id, part_name, high_bound_val, sub_part_idx, tablet_id from oceanbase.__all_virtual_proxy_sub_partition where tenant_name=? and table_id=? order by part_id, sub_part_idx";
    /**
     * The IN list gets one placeholder per tablet id.
     */
    static final String PROXY_TABLET_LEADER_SQL = "select svr_ip, sql_port, tablet_id, role, spare1 from oceanbase.__all_virtual_proxy_schema where tenant_name=? and database_name=? and table_name=? and role=1 and tablet_id in (";
    /**
     * The views of the connected tenant, under the schema of its mode (%1$s). A unit counts when
     * its zone is the first zone of the tenant's primary zone list, which a RANDOM primary zone
     * never is.
     */
    static final String CHECK_UNIT_PRIMARY_ZONE_COUNT = "select count(*) from %1$s.GV$OB_UNITS a join %1$s.DBA_OB_TENANTS b on a.tenant_id=b.tenant_id where b.primary_zone=a.zone or b.primary_zone like concat(a.zone, ';%%')";
    /**
     * Uses the same zone filter as the count query, joined to GV$OB_SERVERS on svr_ip and svr_port
     * to obtain the SQL port. After String.format, %1$s becomes SYS or oceanbase and %% becomes a
     * literal %, so the LIKE matches the zone followed by ';'.
     */
    static final String CHECK_LEADER_ADDRESS = "select a.svr_ip, c.sql_port from %1$s.GV$OB_UNITS a join %1$s.DBA_OB_TENANTS b on a.tenant_id=b.tenant_id join %1$s.GV$OB_SERVERS c on a.svr_ip=c.svr_ip and a.svr_port=c.svr_port where b.primary_zone=a.zone or b.primary_zone like concat(a.zone, ';%%')";

    /**
     * The steps run in order because each needs the one before: the plain schema row gives the
     * table id, the part info gives the partition descriptors, and those decide which partition
     * queries run.
     */
    public static TableEntry queryTableEntry(Connection conn, TableEntryKey key) throws Exception {
        try {
            TableEntry entry;
            try (PreparedStatement ps = prepare(conn, PROXY_PLAIN_SCHEMA_SQL, key.getTenantName(), key.getSchemaName(), key.getTableName());
                 ResultSet rs = ps.executeQuery()) {
                entry = TableEntryHelper.extractTableEntry(rs, key);
            }
            // A missing or non-partitioned entry is returned as it is, and no partition queries
            // run.
            if (entry == null || entry.isNonPartitionTable()) {
                return entry;
            }

            try (PreparedStatement ps = prepare(conn, PROXY_PART_INFO_SQL, key.getTenantName(), entry.getTableId());
                 ResultSet rs = ps.executeQuery()) {
                entry.setTablePart(TableEntryHelper.extractTablePart(entry, rs, true));
            }
            ObTablePart tablePart = entry.getTablePart();
            if (tablePart.getPartDesc() != null) {
                // The first level is loaded before the second; both fill the same ObTablePart.
                queryPartitions(conn, entry, false);
            }
            if (tablePart.getSubPartDesc() != null) {
                queryPartitions(conn, entry, true);
            }
            // Built last, after every level's partitions are in place.
            tablePart.setPartIdNameMap(TableEntryHelper.buildPartIdNameMap(entry, true));
            return entry;
        } catch (Exception e) {
            // Any failure, including one from the extractors, is rethrown as an SQLException that
            // names the table and keeps the cause.
            throw new SQLException("Query table partition failure. table: " + key.getTableName(), e);
        }
    }

    /**
     * The rows are read twice: by the shared extractors for names, bounds and list values, then
     * here for hash positions and tablets. Only leaf partitions have tablets.
     */
    private static void queryPartitions(Connection conn, TableEntry entry, boolean isSubPart) throws Exception {
        ObTablePart tablePart = entry.getTablePart();
        ObPartDesc partDesc = isSubPart ? tablePart.getSubPartDesc() : tablePart.getPartDesc();
        // The one statement is executed twice below. The first result set is closed before the
        // second execution opens another.
        try (PreparedStatement ps = prepare(conn, isSubPart ? PROXY_SUB_PARTITION_SQL : PROXY_PARTITION_SQL, entry.getTenantName(), entry.getTableId())) {
            try (ResultSet rs = ps.executeQuery()) {
                ObPartFuncType partType = partDesc.getPartFuncType();
                // Range and list kinds store the extractor's result on the descriptor. Any other
                // kind, key or hash, goes to extractKeyHashPart, whose return value is not kept.
                if (partType.isRangePart()) {
                    ((ObRangePartDesc) partDesc).setBounds(TableEntryHelper.extractRangePart(rs, entry, isSubPart));
                } else if (partType.isListPart()) {
                    ((ObListPartDesc) partDesc).setMaps(TableEntryHelper.extractListPart(rs, entry, isSubPart));
                } else {
                    TableEntryHelper.extractKeyHashPart(rs, entry, isSubPart);
                }
            }
            // A level is the leaf level only when it is the last level. In a subpartitioned table
            // only the sub-level is a leaf, so isSubPart=false gives false there; in a one-level
            // table the first level is the leaf.
            boolean isLeaf = isSubPart == tablePart.isSubPartitioned();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long partId = rs.getLong(isSubPart ? "sub_part_id" : "part_id");
                    if (isSubPart) {
                        // Sub-level positions are nested under the parent. Rows (part 3, idx 0, id
                        // 10) and (part 3, idx 1, id 11) give {3: {0: 10, 1: 11}}, and a repeated
                        // position overwrites the earlier id.
                        partDesc.getSubPartPositionIdMap().computeIfAbsent(rs.getLong("part_id"), k -> new HashMap<>()).put(rs.getLong("sub_part_idx"), partId);
                    } else {
                        // part_idx maps to part_id; for example, position 2 maps to id 5.
                        partDesc.getPartPositionIdMap().put(rs.getLong("part_idx"), partId);
                    }
                    if (isLeaf) {
                        // Keyed by the leaf's id: sub_part_id at the second level, part_id at the
                        // first.
                        tablePart.getPartIdTabletIdMap().put(partId, rs.getLong("tablet_id"));
                    }
                }
            }
        }
    }

    /**
     * Every tablet gets the address of the tenant's one unit in its primary zone.
     */
    public static Map<Long, String> queryPartLocationForOneUnit(Connection conn, TableEntry entry, List<Long> partIds) {
        // The schema follows the entry's mode: SYS for Oracle, oceanbase for MySQL.
        String sql = String.format(CHECK_LEADER_ADDRESS, schemaOf(entry.getServerMode().isOracleMode()));
        try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            // Only the first row is used; any further rows are not examined.
            if (rs.next()) {
                String leader = new ObServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port")).toString();
                // distinct runs first because Collectors.toMap throws on a duplicate key. Ids [5,
                // 5, 7] give {5: addr, 7: addr}, and an empty list gives an empty map.
                return partIds.stream().distinct().collect(Collectors.toMap(id -> id, id -> leader));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Query the leader address failed. table: " + entry.getTableName(), e);
        }
        // Reached only when the query returns no row.
        throw new IllegalStateException("No unit was found in the primary zone. table: " + entry.getTableName());
    }

    /**
     * Leader address per tablet id; tablets without a valid leader are left out.
     */
    public static Map<Long, String> queryPartLocationForMultiUnit(Connection conn, TableEntry entry, Set<Long> partIds) {
        // Three ids give 'tablet_id in (?,?,?)'.
        String sql = PROXY_TABLET_LEADER_SQL + String.join(",", Collections.nCopies(partIds.size(), "?")) + ")";
        Map<Long, String> leaders = new HashMap<>();
        try (PreparedStatement ps = prepare(conn, sql, entry.getTenantName(), entry.getDatabaseName(), entry.getTableName())) {
            // Positions 1 to 3 hold the tenant, database and table, so tablet ids start at 4. The
            // binding order of ids does not matter to IN.
            int index = 4;
            for (Long partId : partIds) {
                ps.setLong(index++, partId);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ReplicaLocation replica = new ReplicaLocation();
                    replica.setRole(ObServerRole.getRole(rs.getInt("role")));
                    replica.setReplicaType(ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                    replica.setAddr(new ObServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port")));
                    // Rows whose replica fails isValid are logged and skipped, so a tablet with no
                    // valid row is absent from the map.
                    if (!replica.isValid()) {
                        log.warn("Ignore the invalid replica: {}, table: {}", replica, entry.getTableName());
                        continue;
                    }
                    // When one tablet has two valid rows, the later row overwrites the earlier.
                    leaders.put(rs.getLong("tablet_id"), replica.getAddr().toString());
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Query the leader location failed. table: " + entry.getTableName(), e);
        }
        return leaders;
    }

    /**
     * True only when the connected tenant has exactly one unit in its first primary zone.
     */
    public static boolean isOneUnitWithNonRandomPrimaryZone(Connection conn, boolean isOracle) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(String.format(CHECK_UNIT_PRIMARY_ZONE_COUNT, schemaOf(isOracle)));
             ResultSet rs = ps.executeQuery()) {
            // False when no row comes back, and also for a count of 0 or of 2 or more.
            return rs.next() && rs.getInt(1) == 1;
        }
    }

    private static String schemaOf(boolean isOracle) {
        return isOracle ? "SYS" : "oceanbase";
    }

    /**
     * Binds args in order to parameters 1, 2 and onward with setObject. The caller closes the
     * returned statement, and every caller here does so with try-with-resources.
     */
    private static PreparedStatement prepare(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }
}
