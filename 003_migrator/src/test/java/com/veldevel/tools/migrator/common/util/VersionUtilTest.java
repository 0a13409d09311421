package com.veldevel.tools.migrator.common.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionUtilTest {

    /**
     * The DELETE job deletes by IN-list from MySQL 5.7.0 on; server suffixes must not hide the number.
     */
    @Test
    void comparesTheLeadingNumbersOfServerVersions() {
        assertTrue(VersionUtil.compareVersions("10.11.19-MariaDB-0+deb12u1", "5.7.0") > 0);
        assertTrue(VersionUtil.compareVersions("5.6.51-log", "5.7.0") < 0);
        assertEquals(0, VersionUtil.compareVersions("5.7", "5.7.0"));
        assertTrue(VersionUtil.compareVersions("4.2.1.0", "4.0.0") > 0);
    }
}
