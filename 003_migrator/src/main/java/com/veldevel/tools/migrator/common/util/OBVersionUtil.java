/*
 * Tells whether an OceanBase version sorts strictly after 4.0.0, so "4.0.0" itself gives false.
 */
package com.veldevel.tools.migrator.common.util;

public class OBVersionUtil {
    public static boolean isGreaterThanOB4X(String obVersion) {
        return VersionUtil.compareVersions(obVersion, "4.0.0") > 0;
    }

}
