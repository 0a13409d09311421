package com.veldevel.tools.migrator.datasource;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.util.OBVersionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The distributed database in MySQL mode: the tenant and load views the Oracle mode reads in SYS
 * are read in the schema oceanbase.
 */
public class ObMysqlModeDataSourceAdapter extends AbstractObDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(ObMysqlModeDataSourceAdapter.class);

    public ObMysqlModeDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
    }

    /**
     * Refused when any server holds the tenant's memstore at 5% or more over its freeze trigger.
     */
    @Override
    protected boolean isAllowedWrite(Connection connection) throws SQLException {
        // The memstore view and its columns were renamed after 4.0.0
        String sql = OBVersionUtil.isGreaterThanOB4X(obVersion)
            ? "SELECT 1 FROM oceanbase.gv$ob_memstore WHERE tenant_id = ? AND memstore_used >= freeze_trigger * 1.05"
            : "SELECT 1 FROM oceanbase.gv$memstore WHERE tenant_id = ? AND total >= freeze_trigger * 1.05";
        // tenantId is bound as a string; with no row the write is allowed.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, tenantId);
            try (ResultSet rs = ps.executeQuery()) {
                // One server is enough to refuse; e.g. a freeze_trigger of 1000 refuses from 1050
                // up.
                if (rs.next()) {
                    log.info("Tenant {} reached its memstore threshold, {}", tenantId, dataSourceInfo.getSchema());
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Deletes also wait while the tenant uses more than 25 percent CPU on any server.
     */
    @Override
    protected boolean isAllowedDelete(Connection connection) throws SQLException {
        // The memstore check runs first, so a delete is refused whenever a write would be.
        if (!isAllowedWrite(connection)) {
            return false;
        }
        try (PreparedStatement ps = connection.prepareStatement(getTenantCpuQuerySql());
            ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Strictly greater: 25 passes, 26 refuses, on the rounded percent.
                if (rs.getInt("cpu_percent") > 25) {
                    log.info("Tenant {} reached its cpu threshold on {}: {}", tenantId, rs.getString("svr_ip"),
                        rs.getInt("cpu_percent"));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * MySQL-mode sessions keep the server defaults.
     */
    @Override
    protected List<String> getInitSqls() {
        return Collections.emptyList();
    }

    @Override
    protected String getQueryTenantIdSql(String tenantName) {
        // the name is bound as the statement's parameter
        return "SELECT tenant_id FROM oceanbase.gv$tenant WHERE tenant_name = ?";
    }

    /**
     * A tenant's session sees only its own row in gv$tenant.
     */
    @Override
    protected String getCurrentTenantName(Connection connection) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT tenant_name FROM oceanbase.gv$tenant");
            ResultSet rs = ps.executeQuery()) {
            // The first row is taken; with none, null is returned.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
