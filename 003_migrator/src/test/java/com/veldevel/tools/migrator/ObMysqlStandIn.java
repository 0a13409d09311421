package com.veldevel.tools.migrator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loads the MySQL-mode system-view stand-in (stubs/003_migrator/system_views_mysql_mode.sql, or
 * -Dmigrator.obmysql.standin) into the MariaDB of MySqlTestSupport in one multi-statement call.
 */
public class ObMysqlStandIn {

    /**
     * The default path is relative to the working directory, so it resolves only when tests run
     * from the module directory.
     */
    private static final String SCRIPT = System.getProperty("migrator.obmysql.standin",
        "../stubs/003_migrator/system_views_mysql_mode.sql");

    /**
     * @param schema the database its partition rows name
     */
    public static void load(String schema) throws Exception {
        // allowMultiQueries lets one execute run the whole script; with no default database the
        // script names its own.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + MySqlTestSupport.HOST + ":"
                + MySqlTestSupport.PORT + "/?allowMultiQueries=true", "root", "")) {
            // A user variable lives only in its session, so it is set on this connection before
            // the script that reads it.
            try (PreparedStatement ps = conn.prepareStatement("SET @migrator_schema = ?")) {
                ps.setString(1, schema);
                ps.execute();
            }
            try (Statement st = conn.createStatement()) {
                st.execute(Files.readString(Path.of(SCRIPT)));
            }
        }
    }
}
