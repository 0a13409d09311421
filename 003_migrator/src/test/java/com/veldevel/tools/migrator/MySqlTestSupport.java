/*
 * Test helpers that talk to one MariaDB as root with an empty password: plain JDBC for setup and
 * assertions, builders that turn schema and table pairs into a job parameter and its wired
 * JobMeta, a direct range reader, and an in-memory IJobStore. Tests recreate a pid-suffixed
 * database, fill it with execute, run a job and compare the output of rows.
 */
package com.veldevel.tools.migrator;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.TaskStatus;
import com.veldevel.tools.migrator.core.JobFactory;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.DataReadHandler;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;
import com.veldevel.tools.migrator.core.store.IJobStore;
import com.veldevel.tools.migrator.job.AbstractJob;
import com.veldevel.tools.migrator.limiter.LimiterConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * MariaDB access for the tests (host and port from -Dmigrator.mysql.host/port, default this
 * machine) and a job store that keeps what it is given.
 */
public class MySqlTestSupport {

    public static final String HOST = System.getProperty("migrator.mysql.host", "127.0.0.1");
    public static final int PORT = Integer.getInteger("migrator.mysql.port", 3306);

    public static Connection connect() throws SQLException {
        // The URL has no schema after the slash, so statements must qualify tables with the
        // database name, as the tests do.
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/", "root", "");
    }

    public static void execute(String... sqls) throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                // The statements run in order on one Statement; the first failure throws and the
                // remaining ones are skipped.
                st.execute(sql);
            }
        }
    }

    /**
     * Every row as one string of its columns joined by '|', in the order the query gives.
     */
    public static List<String> rows(String sql) throws SQLException {
        try (Connection conn = connect()) {
            return rows(conn, sql);
        }
    }

    /**
     * The same on a connection of any database.
     */
    public static List<String> rows(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= columns; i++) {
                    // getString returns Java null for SQL NULL, which String.join renders as the
                    // text "null", e.g. values 1 and NULL give "1|null".
                    values.add(rs.getString(i));
                }
                rows.add(String.join("|", values));
            }
            return rows;
        }
    }

    public static long count(String sql) throws SQLException {
        // Takes the first row's joined text: SELECT COUNT(*) giving 42 yields "42" and then 42. An
        // empty result throws IndexOutOfBoundsException, and a row with several columns fails to
        // parse because of the '|'.
        return Long.parseLong(rows(sql).get(0));
    }

    /**
     * The prefix with this JVM's pid, so builds running at once against one server keep apart.
     */
    public static String databaseName(String prefix) {
        // For example, prefix migrator_csv in a JVM with pid 12345 gives migrator_csv_12345.
        return prefix + "_" + ProcessHandle.current().pid();
    }

    public static void recreateDatabase(String name) throws SQLException {
        // Dropping first gives each test class an empty database even after an earlier run stopped
        // before its cleanup.
        execute("DROP DATABASE IF EXISTS " + name, "CREATE DATABASE " + name);
    }

    public static void dropDatabase(String name) throws SQLException {
        execute("DROP DATABASE IF EXISTS " + name);
    }

    /**
     * Only type, host, port, schema and credentials are set; every other DataSourceInfo field
     * keeps its default.
     */
    public static DataSourceInfo mysql(String schema) {
        DataSourceInfo info = new DataSourceInfo();
        info.setType(DatasourceType.MYSQL);
        info.setHost(HOST);
        info.setPort(PORT);
        info.setSchema(schema);
        info.setUsername("root");
        info.setPassword("");
        return info;
    }

    /**
     * A parameter between two tables of MariaDB, with limits high enough not to slow a test.
     */
    public static JobParameter parameter(String id, JobType type, String sourceSchema, String sourceTable,
        String targetSchema, String targetTable) {
        JobParameter parameter = new JobParameter();
        parameter.setId(id);
        parameter.setJobType(type);
        parameter.setSourceDs(mysql(sourceSchema));
        parameter.setSourceTableName(sourceTable);
        parameter.setTargetDs(mysql(targetSchema));
        parameter.setTargetTableName(targetTable);
        // One LimiterConfig object serves both source and target, so a change made through either
        // side affects both.
        LimiterConfig limit = new LimiterConfig();
        limit.setRowLimit(1_000_000);
        limit.setDataSizeLimit(1_000_000);
        parameter.setSourceLimiterConfig(limit);
        parameter.setTargetLimiterConfig(limit);
        return parameter;
    }

    /**
     * The JobMeta JobFactory wires for the parameter, without running the job.
     */
    public static JobMeta jobMeta(JobParameter parameter) {
        // The cast to AbstractJob is what exposes getJobMeta; a job class outside that hierarchy
        // would fail with ClassCastException.
        return ((AbstractJob) new JobFactory().createJob(parameter)).getJobMeta();
    }

    /**
     * The source rows with integer key lower..upper (both included), read as a reader task does.
     */
    public static TransRows read(JobMeta jobMeta, int lower, int upper) throws SQLException {
        TaskMeta taskMeta = new TaskMeta();
        taskMeta.setJobMeta(jobMeta);
        // The bounds become one-element bracketed key texts, and the fifth argument is the range
        // size, e.g. lower 1 and upper 300 give 300.
        return DataReadHandler.scan(taskMeta, jobMeta.getSourceTableMeta().getName(), jobMeta.getSourceAdapter(),
            PrimaryKey.valuesOf("[" + lower + "]"), PrimaryKey.valuesOf("[" + upper + "]"), upper - lower + 1, "");
    }

    /**
     * The maps are concurrent so job threads can store while others read. Nothing outlives the
     * object, so the tests build a new store for each run to keep runs apart.
     */
    public static class MemoryJobStore implements IJobStore {
        public final Map<String, TaskGenerator> generators = new ConcurrentHashMap<>();
        public final Map<String, JobStatistic> statistics = new ConcurrentHashMap<>();
        public final Map<String, Map<Long, TaskMeta>> tasks = new ConcurrentHashMap<>();

        @Override
        public TaskGenerator getTaskGenerator(String jobId) {
            return generators.get(jobId);
        }

        @Override
        public void storeTaskGenerator(TaskGenerator taskGenerator) {
            // A later generator for the same job id replaces the earlier one.
            generators.put(taskGenerator.getJobId(), taskGenerator);
        }

        @Override
        public void storeJobStatistic(JobStatistic jobStatistic) {
            statistics.put(jobStatistic.getJobId(), jobStatistic);
        }

        @Override
        public JobStatistic getJobStatistic(String jobId) {
            return statistics.get(jobId);
        }

        @Override
        public List<TaskMeta> loadUnfinishedTask(String generatorId) {
            // An unknown generator id gives an empty list; tasks whose status reports finished are
            // left out.
            return tasks.getOrDefault(generatorId, Map.of()).values().stream()
                .filter(task -> !task.getTaskStatus().isTaskFinished()).collect(Collectors.toList());
        }

        @Override
        public void storeTaskMeta(TaskMeta taskMeta) {
            // Tasks are grouped by generator and keyed by task index, so storing the same index
            // again, e.g. after a status change, replaces the earlier entry.
            tasks.computeIfAbsent(taskMeta.getGeneratorId(), k -> new ConcurrentHashMap<>())
                .put(taskMeta.getTaskIndex(), taskMeta);
        }

        @Override
        public long getAbnormalTaskCount(String jobId) {
            // Scans the tasks of every generator, matches the job through each task's JobMeta, and
            // counts only those in status FAILED.
            return tasks.values().stream().flatMap(m -> m.values().stream())
                .filter(task -> jobId.equals(task.getJobMeta().getJobId()))
                .filter(task -> task.getTaskStatus() == TaskStatus.FAILED).count();
        }
    }
}
