package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Source or target on the distributed database, in either mode. One pool serves all callers; the
 * mode subclass gives the session init SQL, the tenant lookups and the write and delete checks
 * that gate write and delete connections while the tenant is under load.
 */
public abstract class AbstractObDataSourceAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(AbstractObDataSourceAdapter.class);
    private static final Pattern VERSION_NUMBER = Pattern.compile("\\d+(\\.\\d+)+");

    private DruidDataSource dataSource;
    // e.g. 4.2.1.0
    protected String obVersion;
    protected String tenantId;

    public AbstractObDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        // The pool opens no connection before first use, so init SQL set after creation still
        // reaches every connection, including the one taken below.
        this.dataSource = createMySQLDataSource();
        dataSource.setConnectionInitSqls(getInitSqls());

        // Version and tenant id are read once here; obVersion must be known before any write
        // check, which picks its SQL by version.
        try (Connection conn = dataSource.getConnection()) {
            this.obVersion = queryObVersion(conn);
            String tenantName = getCurrentTenantName(conn);
            String tenantIdSql = getQueryTenantIdSql(tenantName);
            try (PreparedStatement ps = conn.prepareStatement(tenantIdSql)) {
                // a lookup by name takes the name as its parameter
                if (tenantIdSql.contains("?")) {
                    ps.setString(1, tenantName);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    // With no matching row tenantId stays null.
                    if (rs.next()) {
                        this.tenantId = rs.getString(1);
                    }
                }
            }
        }
        log.info("Data source initialized,obVersion={},tenantId={}", obVersion, tenantId);
    }

    /**
     * The version is the first dotted number of version_comment, e.g. "4.2.1.0" in "<product> 4.2.1.0 (r1)", or
     * of VERSION() where the comment holds none.
     */
    private static String queryObVersion(Connection conn) throws SQLException {
        // Tried in order; the first value holding a dotted number decides.
        for (String sql : new String[] {"SHOW VARIABLES LIKE 'version_comment'", "SELECT 'version', VERSION()"}) {
            try (PreparedStatement ps = conn.prepareStatement(sql);
                ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    Matcher matcher = VERSION_NUMBER.matcher(rs.getString(2));
                    if (matcher.find()) {
                        return matcher.group();
                    }
                }
            }
        }
        // null when neither value holds a dotted number.
        return null;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionReadOnly() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionForWrite() throws SQLException {
        // Only write and delete connections wait for the load check; plain and read-only ones
        // never do.
        waitAvailable(false);
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionForDelete() throws SQLException {
        waitAvailable(true);
        return dataSource.getConnection();
    }

    /**
     * As in the Oracle adapter, the write or delete check runs at most once every 15 seconds;
     * while it refuses, the thread sleeps getSleepTime() seconds and checks again. An interrupt
     * ends the wait and the connection is still handed out.
     */
    private void waitAvailable(boolean forDelete) throws SQLException {
        if (!dataSourceInfo.isEnabledLimit()) {
            return;
        }
        // Loops until a check has passed within the last 15 seconds. lastWriteValidTime starts at
        // 0, so the first call always checks; one timestamp serves writes and deletes, so a pass
        // at time t lets both kinds through until t + 15 s.
        while (System.currentTimeMillis() - lastWriteValidTime > 15_000) {
            boolean allowed;
            // The check uses its own pooled connection and returns it before any sleep, so a
            // waiting thread holds none.
            try (Connection conn = dataSource.getConnection()) {
                allowed = forDelete ? isAllowedDelete(conn) : isAllowedWrite(conn);
            }
            if (allowed) {
                lastWriteValidTime = System.currentTimeMillis();
            } else {
                try {
                    log.info("Operation is not allowed, sleep for {} seconds", dataSourceInfo.getSleepTime());
                    Thread.sleep(dataSourceInfo.getSleepTime() * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public String getDbVersion() throws SQLException {
        return obVersion;
    }

    @Override
    public void closeDataSource() {
        super.closeDataSource();
        if (dataSource != null) {
            dataSource.close();
        }
    }

    /**
     * Tenant CPU use in percent per server, as rows of svr_ip and cpu_percent. The system view
     * lives in schema SYS in Oracle mode and in schema oceanbase in MySQL mode; its 'cpu usage'
     * counts hundredths of a percent. tenantId was read from the database itself, so it is
     * written into the text.
     */
    protected String getTenantCpuQuerySql() {
        String owner = dataSourceInfo.getType().isOracle() ? "SYS" : "oceanbase";
        // e.g. a value of 3140 gives cpu_percent 31.
        return String.format("SELECT svr_ip, ROUND(value / 100) AS cpu_percent FROM %s.gv$sysstat "
            + "WHERE con_id = %s AND name = 'cpu usage'", owner, tenantId);
    }

    /**
     * True when a write may proceed now; only called while the limit is enabled.
     */
    protected abstract boolean isAllowedWrite(Connection connection) throws SQLException;

    protected abstract boolean isAllowedDelete(Connection connection) throws SQLException;

    /**
     * Run on each new pooled connection before its first use.
     */
    protected abstract List<String> getInitSqls();

    /**
     * SQL returning the tenant id in column 1; if it contains '?', the tenant name is bound as its
     * only parameter.
     */
    protected abstract String getQueryTenantIdSql(String tenantName);

    /**
     * Called on the constructor's connection before getQueryTenantIdSql; may return null.
     */
    protected abstract String getCurrentTenantName(Connection connection) throws SQLException;
}
