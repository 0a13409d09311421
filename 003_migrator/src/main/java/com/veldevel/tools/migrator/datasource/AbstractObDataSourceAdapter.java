package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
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
    // When the delete check last passed; writes use lastWriteValidTime
    private long lastDeleteValidTime = 0L;
    // e.g. 4.2.1.0
    protected String obVersion;
    protected String tenantId;

    public AbstractObDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        Properties properties = new Properties();
        properties.setProperty("username", conf.getUsername());
        if (StringUtils.isNotEmpty(conf.getPassword())) {
            properties.setProperty("password", conf.getPassword());
        }
        properties.setProperty("maxActive", String.valueOf(conf.getConnectionCount()));
        properties.setProperty("minIdle", String.valueOf(0));
        properties.setProperty("initialSize", String.valueOf(0));
        // The driver follows the URL; a built URL speaks the MySQL protocol, which both modes serve
        String url = StringUtils.isEmpty(conf.getUrl())
            ? String.format("jdbc:mysql://%s:%d/%s", conf.getHost(), conf.getPort(), conf.getSchema())
            : conf.getUrl();
        properties.setProperty("url", url);
        properties.setProperty("connectionProperties", connectionProperties + "rewriteBatchedStatements=true;");
        this.dataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        // No socket timeout: the generator's key queries run with a timeout of a day
        dataSource.setQueryTimeout(conf.getQueryTimeout());
        dataSource.setConnectionErrorRetryAttempts(3);
        dataSource.setBreakAfterAcquireFailure(true);
        dataSource.setMaxWait(60000);
        dataSource.setConnectionInitSqls(getInitSqls());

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
        if (dataSourceInfo.isEnabledLimit()) {
            while (System.currentTimeMillis() - lastWriteValidTime > 15_000) {
                try (Connection conn = dataSource.getConnection()) {
                    if (isAllowedWrite(conn)) {
                        lastWriteValidTime = System.currentTimeMillis();
                    } else if (!sleep()) {
                        break;
                    }
                }
            }
        }
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionForDelete() throws SQLException {
        if (dataSourceInfo.isEnabledLimit()) {
            while (System.currentTimeMillis() - lastDeleteValidTime > 15_000) {
                try (Connection conn = dataSource.getConnection()) {
                    if (isAllowedDelete(conn)) {
                        lastDeleteValidTime = System.currentTimeMillis();
                    } else if (!sleep()) {
                        break;
                    }
                }
            }
        }
        return dataSource.getConnection();
    }

    /**
     * Waits getSleepTime() seconds after a refused check; false when interrupted, and the
     * connection is then handed out without waiting further.
     */
    private boolean sleep() {
        try {
            log.info("Operation is not allowed, sleep for {} seconds", dataSourceInfo.getSleepTime());
            Thread.sleep(dataSourceInfo.getSleepTime() * 1000L);
            return true;
        } catch (InterruptedException e) {
            return false;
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
     * lives in SYS in Oracle mode and in oceanbase in MySQL mode; its 'cpu usage' counts hundredths
     * of a percent. tenantId was read from the database itself, so it is written into the text.
     */
    protected String getTenantCpuQuerySql() {
        String owner = dataSourceInfo.getType().isOracle() ? "SYS" : "oceanbase";
        return String.format("SELECT svr_ip, ROUND(value / 100) AS cpu_percent FROM %s.gv$sysstat "
            + "WHERE con_id = %s AND name = 'cpu usage'", owner, tenantId);
    }

    protected abstract boolean isAllowedWrite(Connection connection) throws SQLException;

    protected abstract boolean isAllowedDelete(Connection connection) throws SQLException;

    protected abstract List<String> getInitSqls();

    protected abstract String getQueryTenantIdSql(String tenantName);

    protected abstract String getCurrentTenantName(Connection connection) throws SQLException;
}
