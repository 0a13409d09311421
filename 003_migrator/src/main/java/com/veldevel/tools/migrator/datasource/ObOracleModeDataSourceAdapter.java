/*
 * Guards an OceanBase Oracle-mode tenant against overload and prepares its sessions. Write
 * permission is refused while any memstore row is at least 5% past its freeze trigger. Delete
 * permission first requires write permission, then is refused if any server reports tenant CPU
 * above 25 percent. The memstore query picks its view and columns from the inherited OceanBase
 * version and is bound to the inherited tenant id, so both must be set before these checks run.
 */
package com.veldevel.tools.migrator.datasource;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.util.OBVersionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OceanBase oracle数据源的数据源适配
 */
public class ObOracleModeDataSourceAdapter extends AbstractObDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(ObOracleModeDataSourceAdapter.class);

    public ObOracleModeDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
    }

    @Override
    protected boolean isAllowedWrite(Connection connection) throws SQLException {
        try (
            PreparedStatement ps = connection.prepareStatement(getTenantMemQuerySql());
            ResultSet rs = ps.executeQuery()) {
            // Any returned row means some server's memstore crossed the threshold; e.g. a freeze
            // trigger of 1000 gives a limit of 1050, so 1050 used already blocks writes.
            if (rs.next()) {
                log.info(String.format("has tenant reach active mem threshold, %s", dataSourceInfo.getDatabaseName()));
                return false;
            }
            return true;
        } catch (SQLException e) {
            log.warn(String.format("check is allow failed, [%s]:%s",  dataSourceInfo.getDatabaseName(), e));
            throw e;
        }
    }

    @Override
    protected boolean isAllowedDelete(Connection connection) throws SQLException {
        // Deletes inherit the memory gate, so the CPU query runs only when writes are allowed.
        if (!isAllowedWrite(connection)) {
            return false;
        }
        try (
            PreparedStatement ps = connection.prepareStatement(getTenantCpuQuerySql());
            ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String svrIp = rs.getString("svr_ip");
                int cpuPercent = rs.getInt("cpu_percent");
                // The comparison is strictly greater, so 25 passes and 26 stops; the first
                // offending row ends the scan.
                if (cpuPercent > 25) {
                    log.info(String.format("tenant reach cpu threshold(%s: %d), %s", svrIp, cpuPercent, dataSourceInfo.getDatabaseName()));
                    return false;
                }
            }
            return true;
        } catch (SQLException e) {
            log.warn("check cpu failed, [{}]", dataSourceInfo.getDatabaseName(), e);
            throw e;
        }
    }

    @Override
    protected List<String> getInitSqls() {
        // Pins the session's date and timestamp text formats to the patterns below, so values
        // convert to strings in a fixed layout.
        List<String> initSqls = new ArrayList<>(4);
        initSqls.add("ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS';");
        initSqls.add("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH24:MI:SS.FF';");
        initSqls.add("ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT='YYYY-MM-DD HH24:MI:SS.FF TZR TZD';");
        initSqls.add("set @@ob_org_cluster_id = 2147473648");
        return initSqls;
    }

    @Override
    protected String getQueryTenantIdSql(String tenantName) {
        // The tenant name argument is not used; the id comes from the session's own effective
        // tenant.
        return "select effective_tenant_id() as tenant_id from dual";
    }

    @Override
    protected String getCurrentTenantName(Connection connection) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT SYS_CONTEXT('USERENV', 'CON_NAME') AS TENANT_NAME FROM DUAL");
            ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                return rs.getString("TENANT_NAME");
            }
        }
        // Null when the context query yields no row.
        return null;
    }

    protected String getTenantMemQuerySql() {
        // When the version check passes, gv$ob_memstore is read by TENANT_ID and MEMSTORE_USED is
        // compared; otherwise gv$memstore is read by CON_ID and TOTAL is compared, both against
        // 1.05 times FREEZE_TRIGGER.
        if (OBVersionUtil.isGreaterThanOB4X(obVersion)) {
            return String.format(
                "SELECT 1 FROM SYS.gv$ob_memstore where TENANT_ID = '%s' AND (MEMSTORE_USED >= FREEZE_TRIGGER * 1.05);", tenantId);
        }

        return String.format(
            "SELECT 1 FROM SYS.gv$memstore where CON_ID = '%s' AND (TOTAL >= FREEZE_TRIGGER * 1.05)", tenantId);
    }

}
