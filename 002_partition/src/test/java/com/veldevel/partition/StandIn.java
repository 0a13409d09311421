/*
 * Runs the SQL script at SCRIPT on the server at JDBC as root with an empty password. It then
 * returns a Druid pool on the oceanbase database that the script fills. Each call reruns the
 * script, and the caller owns the pool and must close it.
 */
package com.veldevel.partition;

import com.alibaba.druid.pool.DruidDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Loads the system-view stand-in (stubs/002_partition/system_views.sql) into MariaDB and opens a
 * pool on its database. The server is 127.0.0.1:3306 unless -Dpart.jdbc names another.
 */
public final class StandIn {

    private static final String JDBC = System.getProperty("part.jdbc", "jdbc:mysql://127.0.0.1:3306");

    /**
     * A relative path is resolved against the working directory.
     */
    private static final String SCRIPT = System.getProperty("part.standin", "../stubs/002_partition/system_views.sql");

    private StandIn() {
    }

    public static DruidDataSource load() throws Exception {
        // allowMultiQueries lets the single execute call run every statement in the script.
        try (Connection conn = DriverManager.getConnection(JDBC + "/?allowMultiQueries=true", "root", "");
             Statement statement = conn.createStatement()) {
            statement.execute(Files.readString(Path.of(SCRIPT)));
        }
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl(JDBC + "/oceanbase");
        dataSource.setUsername("root");
        dataSource.setPassword("");
        return dataSource;
    }
}
