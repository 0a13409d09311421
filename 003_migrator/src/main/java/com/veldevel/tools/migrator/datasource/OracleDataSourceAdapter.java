/*
 * Builds two Druid pools for an Oracle database from one property set: a main pool that hands out
 * every connection and a backend pool used only to measure load. Only the main pool gets the query
 * timeout, retry limits and session init statements that set the time zone and date formats. When
 * limiting is enabled in the config, plain, write and delete connections first pass a throttle
 * that samples the active-session ratio at most once per 15 seconds after a success, sleeping
 * between failed samples. Read-only connections bypass the throttle.
 */
package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleDataSourceAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(OracleDataSourceAdapter.class);

    private DruidDataSource dataSource;
    private DruidDataSource backendDataSource;

    public OracleDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        // 转化配置信息
        Properties properties = new Properties();
        properties.setProperty("username", conf.getUsername());
        properties.setProperty("password", conf.getPassword());
        properties.setProperty("maxActive", String.valueOf(conf.getConnectionCount()));
        properties.setProperty("minIdle", String.valueOf(0));
        // Without an explicit URL a thin SID URL is built, e.g. host dbhost, port 1521 and
        // database ORCL give jdbc:oracle:thin:@dbhost:1521:ORCL.
        String url = StringUtils.isEmpty(conf.getUrl())
            ? String.format("jdbc:oracle:thin:@%s:%d:%s" , conf.getHost(), conf.getPort(), conf.getDatabaseName())
            : conf.getUrl();

        properties.setProperty("url", url);
        properties.setProperty("connectionProperties", connectionProperties + "useSSL=false;");
        properties.setProperty("initialSize", String.valueOf(0));
        properties.setProperty("driverClassName", "oracle.jdbc.OracleDriver");
        this.dataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        // The backend pool shares credentials and the size limit, but the settings applied below
        // affect only the main pool.
        this.backendDataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        dataSource.setQueryTimeout(conf.getQueryTimeout());
        // Integer.MAX_VALUE leaves reads effectively without a socket timeout, so long statements
        // are bounded by the query timeout instead.
        dataSource.setSocketTimeout(Integer.MAX_VALUE);
        dataSource.setConnectionErrorRetryAttempts(3);
        // With 3 retry attempts, a pool that cannot connect stops retrying and fails callers
        // rather than looping; maxWait 60000 caps waiting for a free connection at one minute.
        dataSource.setBreakAfterAcquireFailure(true);
        dataSource.setMaxWait(60000);

        ArrayList<String> initSqls = new ArrayList<>(4);
        // Uses the JVM's default zone id, e.g. 'UTC', so session timestamps follow the migrator
        // host's zone.
        initSqls.add(String.format("ALTER SESSION SET TIME_ZONE = '%s'", ZoneId.systemDefault()));
        initSqls.add("ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS'");
        initSqls.add("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH24:MI:SS.FF'");
        initSqls.add("ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT='YYYY-MM-DD HH24:MI:SS.FF TZR TZD'");
        dataSource.setConnectionInitSqls(initSqls);
    }

    @Override
    public Connection getConnection() throws SQLException {
        waitAvailable();
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionReadOnly() throws SQLException {
        // No throttle here, so reads continue while writes wait.
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionForWrite() throws SQLException {
        waitAvailable();
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionForDelete() throws SQLException {
        waitAvailable();
        return dataSource.getConnection();
    }

    @Override
    public String getDbVersion() throws SQLException {
        return null;
    }

    @Override
    public void closeDataSource() {
        // Superclass cleanup runs first, then both pools are closed.
        super.closeDataSource();
        if (null != dataSource) {
            dataSource.close();
        }
        if (null != backendDataSource) {
            backendDataSource.close();
        }
    }

    private void waitAvailable() throws SQLException {
        // With limiting disabled, callers never wait.
        if (!dataSourceInfo.isEnabledLimit()) {
            return;
        }
        // The loop exits once a check succeeds and stamps lastWriteValidTime, and calls within the
        // next 15 seconds skip the check entirely. For example, after a success at t=0, a call at
        // t=10s goes straight through and a call at t=16s checks again.
        while (System.currentTimeMillis() - lastWriteValidTime > 15_000) {
            if (isAllowOperate()) {
                lastWriteValidTime = System.currentTimeMillis();
            } else {
                try {
                    log.info(String.format("write is not allowed, sleep for %d seconds", dataSourceInfo.getSleepTime()));
                    // Sleep time is configured in seconds, e.g. 5 becomes 5000 ms, and the loop
                    // then checks again.
                    Thread.sleep(dataSourceInfo.getSleepTime() * 1000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without a successful check, so the
                    // caller still gets a connection.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean isAllowOperate() {
        try (
                Connection conn = backendDataSource.getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(getActiveSessionRatioSql());
                ResultSet resultSet = preparedStatement.executeQuery()
        ) {
            while (resultSet.next()) {
                int  activeSessionPercentage = resultSet.getInt(1);
                // Any row above the configured ratio denies the operation; e.g. 120 active
                // sessions with processes set to 400 give 30, which is allowed under a limit of
                // 40.
                if (activeSessionPercentage > dataSourceInfo.getSessionLimitRatio()) {
                    return false;
                }
            }
            return true;
        } catch (SQLException e) {
            // A failed probe is logged and then treated as allowed, so an unreachable backend pool
            // does not deny work.
            log.warn("Check active session failed,errorMsg={}", e.getMessage());
        }
        return true;
    }

    private String getActiveSessionRatioSql() {
        // The ratio is the number of active sessions divided by the processes parameter, times
        // 100, and is read back as an integer percentage.
        return " SELECT "
                + "    (SELECT COUNT(*) "
                + "     FROM v$session "
                + "     WHERE status = 'ACTIVE') / "
                + "    (SELECT VALUE "
                + "      FROM v$parameter "
                + "     WHERE NAME = 'processes') * 100 AS connection_usage_percentage "
                + "FROM dual";
    }
}
