-- Stand-in for the distributed database in MySQL mode (DatasourceType OB_MYSQL), loaded into MariaDB
-- (127.0.0.1:3306): the system views in the database `oceanbase` that ObMysqlModeDataSourceAdapter
-- reads (the session's tenant, the tenant's memstore per server before and from 4.0 on, its CPU
-- statistics) and those OBMySQLPartitionService reads to name partitions (__all_database,
-- __all_table, __all_part, table ids 900000-999999). MariaDB's version_comment holds no version
-- number, so the adapter takes VERSION() (10.x: the views from 4.0 on).
-- Rows: the session's tenant 1001 'migrator' is under its limits on both servers; tenant 1002 holds
-- its memstore 10% over the freeze trigger on one server, tenant 1003 4% over (allowed) and uses 40%
-- CPU on one server. 'cpu usage' counts hundredths of a percent.
-- The partition rows describe the table `logs`, RANGE (day) p0 < 10, p1 < 20, p2 MAXVALUE, in the
-- database named by @migrator_schema when the loading session sets it (else migrator_obmysql).

CREATE DATABASE IF NOT EXISTS oceanbase;

-- shared with 002_partition: created if missing, only rows of ids 900000-999999 are replaced
CREATE TABLE IF NOT EXISTS oceanbase.__all_database (database_id BIGINT PRIMARY KEY, database_name VARCHAR(128));
CREATE TABLE IF NOT EXISTS oceanbase.__all_table (table_id BIGINT PRIMARY KEY, table_name VARCHAR(128), database_id BIGINT, sub_part_num BIGINT);
CREATE TABLE IF NOT EXISTS oceanbase.__all_part (table_id BIGINT, part_id BIGINT, part_idx BIGINT, part_name VARCHAR(128), PRIMARY KEY (table_id, part_id));
DELETE FROM oceanbase.__all_database WHERE database_id BETWEEN 900000 AND 999999;
DELETE FROM oceanbase.__all_table WHERE table_id BETWEEN 900000 AND 999999;
DELETE FROM oceanbase.__all_part WHERE table_id BETWEEN 900000 AND 999999;
REPLACE INTO oceanbase.__all_database VALUES (900000, COALESCE(@migrator_schema, 'migrator_obmysql'));
REPLACE INTO oceanbase.__all_table VALUES (900001, 'logs', 900000, 0);
REPLACE INTO oceanbase.__all_part VALUES (900001, 0, 0, 'p0'), (900001, 1, 1, 'p1'), (900001, 2, 2, 'p2');

-- a tenant's session sees only its own tenant
CREATE TABLE IF NOT EXISTS oceanbase.`gv$tenant` (tenant_id BIGINT PRIMARY KEY, tenant_name VARCHAR(128));
REPLACE INTO oceanbase.`gv$tenant` VALUES (1001, 'migrator');

-- from 4.0 on
CREATE TABLE IF NOT EXISTS oceanbase.`gv$ob_memstore` (tenant_id BIGINT, svr_ip VARCHAR(46), svr_port BIGINT,
    memstore_used BIGINT, freeze_trigger BIGINT, memstore_limit BIGINT, PRIMARY KEY (tenant_id, svr_ip, svr_port));
REPLACE INTO oceanbase.`gv$ob_memstore` VALUES
    (1001, '127.0.0.1', 2882, 100, 1000, 2000), (1001, '127.0.0.2', 2882, 300, 1000, 2000),
    (1002, '127.0.0.1', 2882, 200, 1000, 2000), (1002, '127.0.0.2', 2882, 1100, 1000, 2000),
    (1003, '127.0.0.1', 2882, 1040, 1000, 2000);

-- before 4.0
CREATE TABLE IF NOT EXISTS oceanbase.`gv$memstore` (tenant_id BIGINT, ip VARCHAR(46), port BIGINT,
    active BIGINT, total BIGINT, freeze_trigger BIGINT, mem_limit BIGINT, PRIMARY KEY (tenant_id, ip, port));
REPLACE INTO oceanbase.`gv$memstore` VALUES
    (1001, '127.0.0.1', 2882, 50, 100, 1000, 2000), (1002, '127.0.0.2', 2882, 900, 1100, 1000, 2000),
    (1003, '127.0.0.1', 2882, 1000, 1040, 1000, 2000);

CREATE TABLE IF NOT EXISTS oceanbase.`gv$sysstat` (con_id BIGINT, svr_ip VARCHAR(46), svr_port BIGINT,
    name VARCHAR(64), value BIGINT, PRIMARY KEY (con_id, svr_ip, svr_port, name));
REPLACE INTO oceanbase.`gv$sysstat` VALUES
    (1001, '127.0.0.1', 2882, 'cpu usage', 1200), (1001, '127.0.0.2', 2882, 'cpu usage', 2500),
    (1001, '127.0.0.1', 2882, 'memory usage', 9000),
    (1003, '127.0.0.1', 2882, 'cpu usage', 800), (1003, '127.0.0.2', 2882, 'cpu usage', 4000);
