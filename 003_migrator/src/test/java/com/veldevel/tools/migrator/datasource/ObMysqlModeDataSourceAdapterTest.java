package com.veldevel.tools.migrator.datasource;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.MySqlTestSupport;
import com.veldevel.tools.migrator.ObMysqlStandIn;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.enums.DatasourceType;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * The write and delete gates of the MySQL-mode adapter over the rows of the system-view stand-in:
 * tenant 1001 is under its limits, 1002 over its memstore trigger, 1003 4% over it (allowed) and
 * over its CPU share on one server.
 */
class ObMysqlModeDataSourceAdapterTest {

    @Test
    void gatesRefuseTenantsOverTheirMemstoreTriggerOrCpuShare() throws Exception {
        // Loads the system-view rows the gates read below, before the adapter is built.
        ObMysqlStandIn.load(null);
        DataSourceInfo info = MySqlTestSupport.mysql("oceanbase");
        info.setType(DatasourceType.OB_MYSQL);
        // The factory picks the MySQL-mode adapter from the OB_MYSQL type, so the cast holds only
        // while that mapping stays.
        ObMysqlModeDataSourceAdapter adapter = (ObMysqlModeDataSourceAdapter) DataSourceFactory.getDataSource(info);
        try (Connection conn = adapter.getConnectionReadOnly()) {
            // the session's tenant, and the version of VERSION() as version_comment holds none
            assertEquals("1001", adapter.tenantId);
            assertTrue(adapter.obVersion.matches("\\d+(\\.\\d+)+"));
            assertTrue(adapter.isAllowedDelete(conn));

            // Each gate must give the same verdict for a 4.x and a 3.x version string over the
            // same rows.
            for (String version : new String[] {"4.2.1.0", "3.2.4"}) {
                adapter.obVersion = version;
                // Both fields are overwritten directly, so one open connection serves every
                // tenant's checks.
                adapter.tenantId = "1002";
                assertFalse(adapter.isAllowedWrite(conn), version);
                assertFalse(adapter.isAllowedDelete(conn), version);
                adapter.tenantId = "1003";
                assertTrue(adapter.isAllowedWrite(conn), version);
                // Tenant 1003 may write but may not delete.
                assertFalse(adapter.isAllowedDelete(conn), version);
            }
        } finally {
            adapter.closeDataSource();
        }
    }
}
