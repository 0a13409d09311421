-- Stand-in for the distributed database's system views that 002_partition reads (the proxy
-- views of table locations, partitioning, partitions and subpartitions, the fallback tables
-- __all_part / __all_table and their virtual twins, and the unit, tenant and server views).
-- Load it into MariaDB (127.0.0.1:3306); it creates the database `oceanbase` with tables of the
-- same names and columns, and rows describing a few partitioned tables (table ids 500000-599999).
-- Codes follow the views: part_type 0 HASH, 1 KEY, 3 RANGE, 4 RANGE COLUMNS, 5 LIST, 7 LIST COLUMNS; part_key_type
-- 5 BIGINT, 15 NUMBER, 17 DATETIME, 19 DATE, 22 VARCHAR; spare1 (collation) 45 utf8mb4_general_ci,
-- 63 binary; role 1 leader, 2 follower. Addresses are loopback ones that nothing connects to.

CREATE DATABASE IF NOT EXISTS oceanbase;

-- shared with 003_migrator: created if missing, only rows of ids 500000-599999 are replaced
CREATE TABLE IF NOT EXISTS oceanbase.__all_database (database_id BIGINT PRIMARY KEY, database_name VARCHAR(128));
CREATE TABLE IF NOT EXISTS oceanbase.__all_table (table_id BIGINT PRIMARY KEY, table_name VARCHAR(128), database_id BIGINT, sub_part_num BIGINT);
CREATE TABLE IF NOT EXISTS oceanbase.__all_part (table_id BIGINT, part_id BIGINT, part_idx BIGINT, part_name VARCHAR(128), PRIMARY KEY (table_id, part_id));
DELETE FROM oceanbase.__all_table WHERE table_id BETWEEN 500000 AND 599999;
DELETE FROM oceanbase.__all_part WHERE table_id BETWEEN 500000 AND 599999;

DROP TABLE IF EXISTS oceanbase.__all_virtual_proxy_schema, oceanbase.__all_virtual_proxy_partition_info,
    oceanbase.__all_virtual_proxy_partition, oceanbase.__all_virtual_proxy_sub_partition,
    oceanbase.__all_virtual_part, oceanbase.__all_virtual_table, oceanbase.`gv$unit`, oceanbase.__all_tenant,
    oceanbase.__all_server, oceanbase.`GV$OB_UNITS`, oceanbase.DBA_OB_TENANTS, oceanbase.`GV$OB_SERVERS`;

-- one row per replica of a partition (before 4.0) or of a tablet (from 4.0 on)
CREATE TABLE oceanbase.__all_virtual_proxy_schema (
    tenant_name VARCHAR(128), database_name VARCHAR(128), table_name VARCHAR(128), table_id BIGINT,
    table_type INT DEFAULT 3, partition_id BIGINT, tablet_id BIGINT, svr_ip VARCHAR(46), sql_port BIGINT,
    role INT, part_num BIGINT, replica_num BIGINT DEFAULT 2, schema_version BIGINT DEFAULT 1, spare1 BIGINT DEFAULT 0);

-- one row per partition key column; the table-level part_* and sub_part_* columns repeat on each
CREATE TABLE oceanbase.__all_virtual_proxy_partition_info (
    tenant_name VARCHAR(128), table_id BIGINT, part_level BIGINT, part_num BIGINT, part_type BIGINT,
    part_space BIGINT DEFAULT 0, part_expr VARCHAR(4096) DEFAULT '', part_range_type VARCHAR(256) DEFAULT '',
    part_interval_bin VARCHAR(256), interval_start_bin VARCHAR(256), sub_part_num BIGINT DEFAULT 0,
    sub_part_type BIGINT DEFAULT 0, sub_part_space BIGINT DEFAULT 0, sub_part_range_type VARCHAR(256) DEFAULT '',
    def_sub_part_interval_bin VARCHAR(256), def_sub_interval_start_bin VARCHAR(256),
    sub_part_expr VARCHAR(4096) DEFAULT '', part_key_name VARCHAR(128), part_key_type BIGINT, part_key_idx BIGINT,
    part_key_level BIGINT, part_key_extra VARCHAR(4096) DEFAULT '', part_key_precision BIGINT DEFAULT 0,
    part_key_scale BIGINT DEFAULT 0, spare1 BIGINT DEFAULT 63);

CREATE TABLE oceanbase.__all_virtual_proxy_partition (
    tenant_name VARCHAR(128), table_id BIGINT, part_id BIGINT, part_name VARCHAR(128),
    high_bound_val VARCHAR(4096) DEFAULT '', part_idx BIGINT, tablet_id BIGINT DEFAULT 0);

-- part_id -1 marks templated subpartitions
CREATE TABLE oceanbase.__all_virtual_proxy_sub_partition (
    tenant_name VARCHAR(128), table_id BIGINT, part_id BIGINT, sub_part_id BIGINT, part_name VARCHAR(128),
    high_bound_val VARCHAR(4096) DEFAULT '', sub_part_idx BIGINT, tablet_id BIGINT DEFAULT 0);

CREATE TABLE oceanbase.__all_virtual_part (table_id BIGINT, part_id BIGINT, part_idx BIGINT, part_name VARCHAR(128));
CREATE TABLE oceanbase.__all_virtual_table (table_id BIGINT PRIMARY KEY, table_name VARCHAR(128), database_id BIGINT, sub_part_num BIGINT);

-- units, tenants and servers, queried by tenant name before 4.0
CREATE TABLE oceanbase.`gv$unit` (tenant_name VARCHAR(128), svr_ip VARCHAR(46), svr_port BIGINT, zone VARCHAR(128));
CREATE TABLE oceanbase.__all_tenant (tenant_name VARCHAR(128), primary_zone VARCHAR(256));
CREATE TABLE oceanbase.__all_server (svr_ip VARCHAR(46), svr_port BIGINT, inner_port BIGINT);

-- from 4.0 on, the views of the connected tenant
CREATE TABLE oceanbase.`GV$OB_UNITS` (tenant_id BIGINT, svr_ip VARCHAR(46), svr_port BIGINT, zone VARCHAR(128));
CREATE TABLE oceanbase.DBA_OB_TENANTS (tenant_id BIGINT, tenant_name VARCHAR(128), primary_zone VARCHAR(256));
CREATE TABLE oceanbase.`GV$OB_SERVERS` (svr_ip VARCHAR(46), svr_port BIGINT, zone VARCHAR(128), sql_port BIGINT);

INSERT INTO oceanbase.`gv$unit` VALUES
    ('tenant_multi', '127.0.0.1', 2882, 'z1'), ('tenant_multi', '127.0.0.2', 2882, 'z1'), ('tenant_multi', '127.0.0.3', 2882, 'z2'),
    ('tenant_one', '127.0.0.3', 2882, 'z1'), ('tenant_one', '127.0.0.1', 2882, 'z2');
INSERT INTO oceanbase.__all_tenant VALUES ('tenant_multi', 'z1;z2'), ('tenant_one', 'z1;z2');
INSERT INTO oceanbase.__all_server VALUES ('127.0.0.1', 2882, 2881), ('127.0.0.2', 2882, 2881), ('127.0.0.3', 2882, 2881);
INSERT INTO oceanbase.`GV$OB_UNITS` VALUES (1002, '127.0.0.1', 2882, 'zone1'), (1002, '127.0.0.2', 2882, 'zone1'), (1002, '127.0.0.3', 2882, 'zone2');
INSERT INTO oceanbase.DBA_OB_TENANTS VALUES (1002, 'tenant_multi', 'zone1;zone2');
INSERT INTO oceanbase.`GV$OB_SERVERS` VALUES ('127.0.0.1', 2882, 'zone1', 2881), ('127.0.0.2', 2882, 'zone1', 2881), ('127.0.0.3', 2882, 'zone2', 2881);

-- Tables before 4.0, MySQL mode (tenant_multi.part_db):
--   t_hash       HASH(id) 4 partitions             t_key   KEY(name) 3, partitions only in __all_part
--   t_range      RANGE(id) <100, <200, MAXVALUE    t_range_cols  RANGE COLUMNS(a, b) (10,'m'), (20,'a'), MAXVALUE
--   t_list       LIST(status) (1,2,3), (4,5), DEFAULT
--   t_list_cols  LIST COLUMNS(a, b) ((1,'x'),(2,'y')), ((3,'z'),DEFAULT)
--   t_sub        RANGE(id) <100, MAXVALUE, HASH(k) subpartitions 2 and 3 without a template
--   t_tpl        RANGE(id) <100, MAXVALUE, HASH(k) 2 templated subpartitions, counted in __all_table
--   t_year       RANGE(year(d)) <2020, <2022, MAXVALUE   t_todays  RANGE(to_days(dt)) <'2024-01-01', MAXVALUE
--   t_mod        HASH(mod(id, 10)) 4                     t_gen     HASH(g) 4, g generated as a * 2
-- Oracle mode (tenant_one.PART_ORA): T_ORA_HASH HASH(ID) 4, T_ORA_GEN HASH(G) 4 with G generated as A * 2
-- From 4.0 on (tenant_multi.part_db): t4_hash HASH(id) 3; t4_sub RANGE(id) <100, MAXVALUE with HASH(k)
--   subpartitions 2 and 3; ids and tablet ids as the database assigns them
INSERT INTO oceanbase.__all_virtual_proxy_schema (tenant_name, database_name, table_name, table_id, partition_id, tablet_id, svr_ip, sql_port, role, part_num) VALUES
    ('tenant_multi', 'part_db', 't_hash', 500001, 0, NULL, '127.0.0.1', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_hash', 500001, 0, NULL, '127.0.0.2', 2881, 2, 4),
    ('tenant_multi', 'part_db', 't_hash', 500001, 1, NULL, '127.0.0.2', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_hash', 500001, 1, NULL, '127.0.0.1', 2881, 2, 4),
    ('tenant_multi', 'part_db', 't_hash', 500001, 2, NULL, '127.0.0.3', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_hash', 500001, 3, NULL, '127.0.0.1', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_key', 500002, 0, NULL, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't_range', 500003, 0, NULL, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't_range_cols', 500004, 0, NULL, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't_list', 500005, 0, NULL, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't_plain', 500006, 0, NULL, '127.0.0.1', 2881, 1, 1),
    ('tenant_multi', 'part_db', 't_sub', 500007, 0, NULL, '127.0.0.1', 2881, 1, 5),
    ('tenant_multi', 'part_db', 't_tpl', 500008, 0, NULL, '127.0.0.1', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_year', 500009, 0, NULL, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't_todays', 500010, 0, NULL, '127.0.0.1', 2881, 1, 2),
    ('tenant_multi', 'part_db', 't_mod', 500011, 0, NULL, '127.0.0.1', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_gen', 500012, 0, NULL, '127.0.0.1', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't_list_cols', 500013, 0, NULL, '127.0.0.1', 2881, 1, 2),
    ('tenant_one', 'PART_ORA', 'T_ORA_HASH', 500020, 0, NULL, '127.0.0.3', 2881, 1, 4),
    ('tenant_one', 'PART_ORA', 'T_ORA_GEN', 500021, 0, NULL, '127.0.0.3', 2881, 1, 4),
    ('tenant_multi', 'part_db', 't4_hash', 500030, NULL, 0, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't4_hash', 500030, NULL, 200001, '127.0.0.1', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't4_hash', 500030, NULL, 200002, '127.0.0.2', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't4_hash', 500030, NULL, 200002, '127.0.0.3', 2881, 2, 3),
    ('tenant_multi', 'part_db', 't4_hash', 500030, NULL, 200003, '127.0.0.3', 2881, 1, 3),
    ('tenant_multi', 'part_db', 't4_sub', 500031, NULL, 0, '127.0.0.1', 2881, 1, 5);

INSERT INTO oceanbase.__all_virtual_proxy_partition_info (tenant_name, table_id, part_level, part_num, part_type, part_expr, part_range_type,
        sub_part_num, sub_part_type, sub_part_expr, part_key_name, part_key_type, part_key_idx, part_key_level, part_key_extra, spare1) VALUES
    ('tenant_multi', 500001, 1, 4, 0, 'id', '', 0, 0, '', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500002, 1, 3, 1, '`name`', '', 0, 0, '', 'name', 22, 1, 1, '', 45),
    ('tenant_multi', 500003, 1, 3, 3, 'id', '5', 0, 0, '', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500004, 1, 3, 4, '`a`,`b`', '5,22', 0, 0, '', 'a', 5, 0, 1, '', 63),
    ('tenant_multi', 500004, 1, 3, 4, '`a`,`b`', '5,22', 0, 0, '', 'b', 22, 1, 1, '', 45),
    ('tenant_multi', 500005, 1, 3, 5, 'status', '', 0, 0, '', 'status', 5, 2, 1, '', 63),
    ('tenant_multi', 500007, 2, 2, 3, 'id', '5', 0, 0, 'k', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500007, 2, 2, 3, 'id', '5', 0, 0, 'k', 'k', 5, 1, 2, '', 63),
    ('tenant_multi', 500008, 2, 2, 3, 'id', '5', 2, 0, 'k', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500008, 2, 2, 3, 'id', '5', 2, 0, 'k', 'k', 5, 1, 2, '', 63),
    ('tenant_multi', 500009, 1, 3, 3, 'year(`d`)', '5', 0, 0, '', 'd', 19, 0, 1, '', 63),
    ('tenant_multi', 500010, 1, 2, 3, 'to_days(`dt`)', '5', 0, 0, '', 'dt', 17, 0, 1, '', 63),
    ('tenant_multi', 500011, 1, 4, 0, 'mod(`id`, 10)', '', 0, 0, '', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500012, 1, 4, 0, 'g', '', 0, 0, '', 'g', 5, 1, 1, '`a` * 2', 63),
    ('tenant_multi', 500013, 1, 2, 7, '`a`,`b`', '', 0, 0, '', 'a', 5, 0, 1, '', 63),
    ('tenant_multi', 500013, 1, 2, 7, '`a`,`b`', '', 0, 0, '', 'b', 22, 1, 1, '', 45),
    ('tenant_one', 500020, 1, 4, 0, '"ID"', '', 0, 0, '', 'ID', 15, 0, 1, '', 63),
    ('tenant_one', 500021, 1, 4, 0, '"G"', '', 0, 0, '', 'G', 15, 1, 1, '"A" * 2', 63),
    ('tenant_multi', 500030, 1, 3, 0, 'id', '', 0, 0, '', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500031, 2, 2, 3, 'id', '5', 0, 0, 'k', 'id', 5, 0, 1, '', 63),
    ('tenant_multi', 500031, 2, 2, 3, 'id', '5', 0, 0, 'k', 'k', 5, 1, 2, '', 63);

INSERT INTO oceanbase.__all_virtual_proxy_partition (tenant_name, table_id, part_id, part_name, high_bound_val, part_idx, tablet_id) VALUES
    ('tenant_multi', 500001, 0, 'p0', '', 0, 0), ('tenant_multi', 500001, 1, 'p1', '', 1, 0),
    ('tenant_multi', 500001, 2, 'p2', '', 2, 0), ('tenant_multi', 500001, 3, 'p3', '', 3, 0),
    ('tenant_multi', 500003, 0, 'p0', '100', 0, 0), ('tenant_multi', 500003, 1, 'p1', '200', 1, 0),
    ('tenant_multi', 500003, 2, 'p2', 'MAXVALUE', 2, 0),
    ('tenant_multi', 500004, 0, 'p0', '10,''m''', 0, 0), ('tenant_multi', 500004, 1, 'p1', '20,''a''', 1, 0),
    ('tenant_multi', 500004, 2, 'p2', 'MAXVALUE,MAXVALUE', 2, 0),
    ('tenant_multi', 500005, 0, 'p0', '1,2,3', 0, 0), ('tenant_multi', 500005, 1, 'p1', '4,5', 1, 0),
    ('tenant_multi', 500005, 2, 'p2', 'default', 2, 0),
    ('tenant_multi', 500007, 0, 'p0', '100', 0, 0), ('tenant_multi', 500007, 1, 'p1', 'MAXVALUE', 1, 0),
    ('tenant_multi', 500008, 0, 'p0', '100', 0, 0), ('tenant_multi', 500008, 1, 'p1', 'MAXVALUE', 1, 0),
    ('tenant_multi', 500009, 0, 'p0', '2020', 0, 0), ('tenant_multi', 500009, 1, 'p1', '2022', 1, 0),
    ('tenant_multi', 500009, 2, 'p2', 'MAXVALUE', 2, 0),
    ('tenant_multi', 500010, 0, 'p0', '739251', 0, 0), ('tenant_multi', 500010, 1, 'p1', 'MAXVALUE', 1, 0),
    ('tenant_multi', 500011, 0, 'p0', '', 0, 0), ('tenant_multi', 500011, 1, 'p1', '', 1, 0),
    ('tenant_multi', 500011, 2, 'p2', '', 2, 0), ('tenant_multi', 500011, 3, 'p3', '', 3, 0),
    ('tenant_multi', 500012, 0, 'p0', '', 0, 0), ('tenant_multi', 500012, 1, 'p1', '', 1, 0),
    ('tenant_multi', 500012, 2, 'p2', '', 2, 0), ('tenant_multi', 500012, 3, 'p3', '', 3, 0),
    ('tenant_multi', 500013, 0, 'p0', '(1,''x''),(2,''y'')', 0, 0), ('tenant_multi', 500013, 1, 'p1', '(3,''z''),(DEFAULT)', 1, 0),
    ('tenant_one', 500020, 0, 'P0', '', 0, 0), ('tenant_one', 500020, 1, 'P1', '', 1, 0),
    ('tenant_one', 500020, 2, 'P2', '', 2, 0), ('tenant_one', 500020, 3, 'P3', '', 3, 0),
    ('tenant_one', 500021, 0, 'P0', '', 0, 0), ('tenant_one', 500021, 1, 'P1', '', 1, 0),
    ('tenant_one', 500021, 2, 'P2', '', 2, 0), ('tenant_one', 500021, 3, 'P3', '', 3, 0),
    ('tenant_multi', 500030, 500041, 'p0', '', 0, 200001), ('tenant_multi', 500030, 500042, 'p1', '', 1, 200002),
    ('tenant_multi', 500030, 500043, 'p2', '', 2, 200003),
    ('tenant_multi', 500031, 500051, 'p0', '100', 0, 0), ('tenant_multi', 500031, 500052, 'p1', 'MAXVALUE', 1, 0);

INSERT INTO oceanbase.__all_virtual_proxy_sub_partition (tenant_name, table_id, part_id, sub_part_id, part_name, high_bound_val, sub_part_idx, tablet_id) VALUES
    ('tenant_multi', 500007, 0, 0, 'p0sp0', '', 0, 0), ('tenant_multi', 500007, 0, 1, 'p0sp1', '', 1, 0),
    ('tenant_multi', 500007, 1, 0, 'p1sp0', '', 0, 0), ('tenant_multi', 500007, 1, 1, 'p1sp1', '', 1, 0),
    ('tenant_multi', 500007, 1, 2, 'p1sp2', '', 2, 0),
    ('tenant_multi', 500031, 500051, 500061, 'p0sp0', '', 0, 200011), ('tenant_multi', 500031, 500051, 500062, 'p0sp1', '', 1, 200012),
    ('tenant_multi', 500031, 500052, 500063, 'p1sp0', '', 0, 200013), ('tenant_multi', 500031, 500052, 500064, 'p1sp1', '', 1, 200014),
    ('tenant_multi', 500031, 500052, 500065, 'p1sp2', '', 2, 200015);

-- t_key lists its partitions only here (servers before 2.2 read __all_part, later ones __all_virtual_part)
INSERT INTO oceanbase.__all_part (table_id, part_id, part_idx, part_name) VALUES (500002, 0, 0, 'p0'), (500002, 1, 1, 'p1'), (500002, 2, 2, 'p2');
INSERT INTO oceanbase.__all_virtual_part SELECT table_id, part_id, part_idx, part_name FROM oceanbase.__all_part WHERE table_id BETWEEN 500000 AND 599999;
-- t_tpl counts its templated subpartitions only here
INSERT INTO oceanbase.__all_table (table_id, table_name, database_id, sub_part_num) VALUES (500008, 't_tpl', 500000, 2);
INSERT INTO oceanbase.__all_virtual_table SELECT * FROM oceanbase.__all_table WHERE table_id BETWEEN 500000 AND 599999;
