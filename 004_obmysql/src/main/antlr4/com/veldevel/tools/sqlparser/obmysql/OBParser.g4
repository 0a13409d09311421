/*
 * Stand-in parser for the MySQL-mode SQL of the distributed database, over which OBParserVisitor
 * is written. It names every rule the visitor has, in the visitor's order, and was written for
 * this project from those names, their comments and the MySQL manual's syntax, not taken from the
 * product. Parsed for real, as the MySQL manual gives them: expressions, SELECT (with set
 * operations, WITH, joins, subqueries, window functions and hints), DML (insert, replace, update,
 * delete, load data), DDL (databases; tables with their columns, types, constraints, indexes,
 * options and partitioning; like, alter, rename, truncate, drop; indexes; views) and the session
 * and access statements (set, use, transactions, savepoints, xa, lock, users, roles, grant,
 * revoke, prepare, show, explain, analyze, optimize, flush, kill, help, handler, plugins,
 * diagnostics). The rules for the distributed database's own objects and administration (tenant,
 * resource, zone, server, alter system, cluster, tablegroup, outline, sequence, dblink, audit,
 * mview, mlog, flashback, purge, external tables) hold the plainest body their name gives, not
 * the full syntax.
 */
parser grammar OBParser;

options { tokenVocab = OBLexer; }

sql_stmt
    : stmt_list? EOF
    ;

stmt_list
    : stmt (';' stmt)* ';'?
    ;

stmt
    : select_stmt
    | insert_stmt
    | update_stmt
    | delete_stmt
    | load_data_stmt
    | create_table_stmt
    | create_table_like_stmt
    | create_database_stmt
    | drop_database_stmt
    | alter_database_stmt
    | use_database_stmt
    | create_function_stmt
    | drop_function_stmt
    | drop_procedure_stmt
    | drop_trigger_stmt
    | create_tablegroup_stmt
    | drop_tablegroup_stmt
    | alter_tablegroup_stmt
    | create_view_stmt
    | create_mview_stmt
    | create_index_stmt
    | create_mlog_stmt
    | drop_mlog_stmt
    | drop_table_stmt
    | drop_view_stmt
    | drop_index_stmt
    | analyze_stmt
    | create_outline_stmt
    | alter_outline_stmt
    | drop_outline_stmt
    | explain_stmt
    | show_stmt
    | get_diagnostics_stmt
    | help_stmt
    | create_tablespace_stmt
    | drop_tablespace_stmt
    | alter_tablespace_stmt
    | rotate_master_key_stmt
    | create_user_stmt
    | drop_user_stmt
    | create_role_stmt
    | drop_role_stmt
    | set_password_stmt
    | rename_user_stmt
    | lock_user_stmt
    | lock_tables_stmt
    | unlock_tables_stmt
    | create_sequence_stmt
    | drop_sequence_stmt
    | alter_sequence_stmt
    | create_dblink_stmt
    | drop_dblink_stmt
    | begin_stmt
    | xa_begin_stmt
    | xa_end_stmt
    | xa_prepare_stmt
    | xa_commit_stmt
    | xa_rollback_stmt
    | commit_stmt
    | rollback_stmt
    | kill_stmt
    | grant_stmt
    | revoke_stmt
    | prepare_stmt
    | variable_set_stmt
    | set_role_stmt
    | execute_stmt
    | deallocate_prepare_stmt
    | truncate_table_stmt
    | audit_stmt
    | rename_table_stmt
    | alter_table_stmt
    | flashback_stmt
    | purge_stmt
    | optimize_stmt
    | dump_memory_stmt
    | alter_system_stmt
    | mock_stmt
    | install_plugin_stmt
    | uninstall_plugin_stmt
    | flush_stmt
    | handler_stmt
    | show_plugin_stmt
    | create_server_stmt
    | alter_server_stmt
    | drop_server_stmt
    | create_logfile_group_stmt
    | alter_logfile_group_stmt
    | drop_logfile_group_stmt
    | set_names_stmt
    | set_charset_stmt
    | set_transaction_stmt
    | create_savepoint_stmt
    | rollback_savepoint_stmt
    | release_savepoint_stmt
    | alter_cluster_stmt
    | switchover_cluster_stmt
    | protection_mode_stmt
    | disconnect_cluster_stmt
    | service_name_stmt
    | switchover_tenant_stmt
    | recover_tenant_stmt
    | transfer_partition_stmt
    | create_resource_stmt
    | alter_resource_stmt
    | drop_resource_stmt
    | create_tenant_stmt
    | create_standby_tenant_stmt
    | alter_tenant_stmt
    | create_tenant_snapshot_stmt
    | drop_tenant_snapshot_stmt
    | clone_tenant_stmt
    | drop_tenant_stmt
    | create_restore_point_stmt
    | drop_restore_point_stmt
    ;

// entry point for a lone expression
pl_expr_stmt
    : expr EOF
    ;

switchover_tenant_stmt
    : SWITCHOVER TENANT tenant_name switchover_clause
    ;

switchover_clause
    : TO (PRIMARY | STANDBY)
    ;

recover_tenant_stmt
    : RECOVER TENANT tenant_name recover_point_clause?
    ;

recover_point_clause
    : UNTIL (UNLIMITED | relation_name '=' expr_const)
    ;

transfer_partition_stmt
    : transfer_partition_clause (TENANT opt_equal_mark tenant_name)?
    | cancel_transfer_partition_clause (TENANT opt_equal_mark tenant_name)?
    ;

transfer_partition_clause
    : TRANSFER PARTITION part_info TO ls
    ;

part_info
    : relation_factor (PARTITION relation_name)?
    ;

cancel_transfer_partition_clause
    : CANCEL TRANSFER PARTITION (part_info | ALL)
    ;

expr_list
    : expr (',' expr)*
    ;

expr_as_list
    : expr_with_opt_alias (',' expr_with_opt_alias)*
    ;

expr_with_opt_alias
    : expr (AS? column_label)?
    ;
column_ref
    : column_name
    | relation_name '.' (column_name | mysql_reserved_keyword | '*')
    | relation_name '.' relation_name '.' (column_name | mysql_reserved_keyword | '*')
    ;

// adjacent strings are one literal: 'a' 'b' is 'ab'
complex_string_literal
    : charset_introducer? STRING_VALUE+
    | NATIONAL_STRING
    ;

charset_introducer
    : UNDERSCORE_CHARSET
    ;

literal
    : complex_string_literal
    | number_literal
    | charset_introducer? (HEX_STRING | BIT_STRING)
    | (DATE | TIME | TIMESTAMP) STRING_VALUE
    | TRUE
    | FALSE
    | NULL
    ;

number_literal
    : INTNUM
    | DECIMAL_VAL
    ;

expr_const
    : literal
    | ('+' | '-') number_literal
    | SYSTEM_VARIABLE
    | QUESTIONMARK
    ;

conf_const
    : literal
    | ('+' | '-') number_literal
    ;

global_or_session_alias
    : GLOBAL_ALIAS
    | SESSION_ALIAS
    ;

// comparisons, left-associative: a = b = c is (a = b) = c
bool_pri
    : bool_pri IS NOT? NULL
    | bool_pri ('=' | '<=>' | '>=' | '>' | '<=' | '<' | '<>' | '!=') (any_expr | predicate)
    | predicate
    ;

predicate
    : bit_expr
      ( NOT? IN in_expr
      | NOT? BETWEEN bit_expr AND predicate
      | SOUNDS LIKE bit_expr
      | NOT? LIKE simple_expr (ESCAPE simple_expr)?
      | NOT? (REGEXP | RLIKE) bit_expr
      | MEMBER OF? '(' simple_expr ')'
      )?
    ;

string_val_list
    : STRING_VALUE (',' STRING_VALUE)*
    ;

// arithmetic and bit operators; earlier alternatives bind tighter
bit_expr
    : bit_expr '^' bit_expr
    | bit_expr ('*' | '/' | '%' | DIV | MOD) bit_expr
    | bit_expr ('+' | '-') bit_expr
    | bit_expr ('<<' | '>>') bit_expr
    | bit_expr '&' bit_expr
    | bit_expr '|' bit_expr
    | simple_expr
    ;

simple_expr
    : simple_expr COLLATE collation_name
    | ('+' | '-' | '~' | '!') simple_expr
    | BINARY simple_expr
    | literal
    | column_ref ('->' | '->>') complex_string_literal
    | complex_func_expr
    | simple_func_expr
    | column_ref
    | QUESTIONMARK
    | USER_VARIABLE
    | SYSTEM_VARIABLE
    | global_or_session_alias column_name
    | select_with_parens
    | '(' expr_list ')'
    | ROW '(' expr ',' expr_list ')'
    | EXISTS select_with_parens
    | case_expr
    | INTERVAL expr date_unit
    | '{' relation_name expr '}'
    ;

// logical operators: NOT binds tighter than AND, AND than XOR, XOR than OR; all below the
// comparisons of bool_pri, so NOT a = b is NOT (a = b) and a OR b AND c is a OR (b AND c)
expr
    : expr IS NOT? (TRUE | FALSE | UNKNOWN)
    | not expr
    | expr (AND | '&&') expr
    | expr XOR expr
    | expr (OR | '||') expr
    | USER_VARIABLE ':=' expr
    | bool_pri
    ;

not
    : NOT
    ;

any_expr
    : (ANY | SOME | ALL) select_with_parens
    ;

in_expr
    : select_with_parens
    | '(' expr_list ')'
    ;

case_expr
    : CASE expr? when_clause_list case_default? END
    ;

window_function
    : (ROW_NUMBER | RANK | DENSE_RANK | PERCENT_RANK | CUME_DIST) '(' ')' OVER new_generalized_window_clause
    | NTILE '(' expr ')' OVER new_generalized_window_clause
    | (LEAD | LAG) '(' expr_list ')' (respect_or_ignore NULLS)? OVER new_generalized_window_clause
    | (FIRST_VALUE | LAST_VALUE) win_fun_first_last_params OVER new_generalized_window_clause
    | NTH_VALUE '(' expr ',' expr ')' (FROM first_or_last)? (respect_or_ignore NULLS)? OVER new_generalized_window_clause
    | simple_func_expr OVER new_generalized_window_clause
    ;

first_or_last
    : FIRST
    | LAST
    ;

respect_or_ignore
    : RESPECT
    | IGNORE
    ;

win_fun_first_last_params
    : '(' expr respect_or_ignore NULLS ')'
    | '(' expr ')' (respect_or_ignore NULLS)?
    ;

new_generalized_window_clause
    : relation_name
    | new_generalized_window_clause_with_blanket
    ;

new_generalized_window_clause_with_blanket
    : '(' relation_name? generalized_window_clause ')'
    ;

named_windows
    : WINDOW named_window (',' named_window)*
    ;

named_window
    : relation_name AS new_generalized_window_clause_with_blanket
    ;

generalized_window_clause
    : (PARTITION BY expr_list)? order_by? win_window?
    ;

win_rows_or_range
    : ROWS
    | RANGE
    ;

win_preceding_or_following
    : PRECEDING
    | FOLLOWING
    ;

win_interval
    : expr
    ;

win_bounding
    : CURRENT ROW
    | UNBOUNDED win_preceding_or_following
    | win_interval win_preceding_or_following
    ;

win_window
    : win_rows_or_range (BETWEEN win_bounding AND win_bounding | win_bounding)
    ;

when_clause_list
    : when_clause+
    ;

when_clause
    : WHEN expr THEN expr
    ;

case_default
    : ELSE expr
    ;

simple_func_expr
    : COUNT '(' ALL? '*' ')'
    | COUNT '(' (ALL | DISTINCT | UNIQUE)? expr_list ')'
    | (SUM | AVG | MIN | MAX | BIT_AND | BIT_OR | BIT_XOR | STD | STDDEV | STDDEV_POP | STDDEV_SAMP | VARIANCE
      | VAR_POP | VAR_SAMP) '(' (ALL | DISTINCT | UNIQUE)? expr ')'
    | GROUP_CONCAT '(' (DISTINCT | UNIQUE)? expr_list order_by? (SEPARATOR STRING_VALUE)? ')'
    | function_name '(' expr_as_list? ')'
    | relation_name '.' function_name '(' expr_list? ')'
    ;

complex_func_expr
    : CAST '(' expr AS cast_data_type ')'
    | CONVERT '(' expr ',' cast_data_type ')'
    | CONVERT '(' expr USING charset_name ')'
    | substr_or_substring '(' substr_params ')'
    | TRIM '(' parameterized_trim ')'
    | POSITION '(' bit_expr IN expr ')'
    | EXTRACT '(' date_unit FROM expr ')'
    | (DATE_ADD | DATE_SUB | ADDDATE | SUBDATE) '(' date_params ')'
    | (TIMESTAMPDIFF | TIMESTAMPADD) '(' timestamp_params ')'
    | CHAR '(' expr_list (USING charset_name)? ')'
    | WEIGHT_STRING '(' expr (AS (CHAR | BINARY) ws_nweights)? (LEVEL ws_level_list_or_range)? ')'
    | GET_FORMAT '(' get_format_unit ',' expr ')'
    | DEFAULT '(' column_ref ')'
    | VALUES '(' column_ref ')'
    | sys_interval_func
    | utc_timestamp_func
    | utc_time_func
    | utc_date_func
    | sysdate_func
    | cur_timestamp_func
    | cur_time_func
    | cur_date_func
    | window_function
    | vector_distance_expr
    | json_value_expr
    | json_query_expr
    ;

vector_distance_expr
    : VECTOR_DISTANCE '(' expr ',' expr (',' vector_distance_metric)? ')'
    ;

vector_distance_metric
    : COSINE
    | DOT
    | EUCLIDEAN
    | MANHATTAN
    ;

mvt_param
    : expr
    ;

// INTERVAL(n, n1, n2, ...): the index of the last ni not above n
sys_interval_func
    : INTERVAL '(' expr ',' expr_list ')'
    ;

utc_timestamp_func
    : UTC_TIMESTAMP ('(' INTNUM? ')')?
    ;

utc_time_func
    : UTC_TIME ('(' INTNUM? ')')?
    ;

utc_date_func
    : UTC_DATE ('(' ')')?
    ;

sysdate_func
    : SYSDATE '(' INTNUM? ')'
    ;

cur_timestamp_func
    : NOW '(' INTNUM? ')'
    | now_synonyms_func ('(' INTNUM? ')')?
    ;

now_synonyms_func
    : CURRENT_TIMESTAMP
    | LOCALTIME
    | LOCALTIMESTAMP
    ;

cur_time_func
    : CURTIME '(' INTNUM? ')'
    | CURRENT_TIME ('(' INTNUM? ')')?
    ;

cur_date_func
    : CURDATE '(' ')'
    | CURRENT_DATE ('(' ')')?
    ;

substr_or_substring
    : SUBSTR
    | SUBSTRING
    ;

substr_params
    : expr ',' expr (',' expr)?
    | expr FROM expr (FOR expr)?
    ;

date_params
    : expr ',' INTERVAL expr date_unit
    | expr ',' expr
    ;

timestamp_params
    : date_unit ',' expr ',' expr
    ;

ws_level_list_or_range
    : ws_level_list
    | ws_level_range
    ;

ws_level_list
    : ws_level_list_item (',' ws_level_list_item)*
    ;

ws_level_list_item
    : ws_level_number ws_level_flags
    ;

ws_level_range
    : ws_level_number '-' ws_level_number
    ;

ws_level_number
    : INTNUM
    ;

ws_level_flags
    : ws_level_flag_desc ws_level_flag_reverse?
    | ws_level_flag_reverse
    | empty
    ;

ws_nweights
    : '(' INTNUM ')'
    ;

ws_level_flag_desc
    : ASC
    | DESC
    ;

ws_level_flag_reverse
    : REVERSE
    ;
delete_stmt
    : with_clause? delete_basic_stmt
    ;

delete_basic_stmt
    : delete_with_opt_hint delete_option_list? FROM dml_table_name (AS? relation_name use_partition?)? (WHERE expr)? order_by? limit_clause?
    | delete_with_opt_hint delete_option_list? multi_delete_table (WHERE expr)?
    ;

delete_option_list
    : delete_option+
    ;

delete_option
    : QUICK
    | LOW_PRIORITY
    | IGNORE
    ;

multi_delete_table
    : relation_with_star_list FROM table_references
    | FROM relation_with_star_list USING table_references
    ;

update_stmt
    : with_clause? update_basic_stmt
    ;

update_basic_stmt
    : update_with_opt_hint LOW_PRIORITY? IGNORE? table_references SET update_asgn_list (WHERE expr)? order_by? limit_clause?
    ;

update_asgn_list
    : update_asgn_factor (',' update_asgn_factor)*
    ;

update_asgn_factor
    : column_definition_ref '=' expr_or_default
    ;

create_resource_stmt
    : CREATE RESOURCE UNIT (IF NOT EXISTS)? relation_name opt_resource_unit_option_list
    | CREATE RESOURCE POOL (IF NOT EXISTS)? relation_name opt_create_resource_pool_option_list
    ;

opt_resource_unit_option_list
    : resource_unit_option (',' resource_unit_option)*
    | empty
    ;

resource_unit_option
    : relation_name opt_equal_mark conf_const
    ;

opt_create_resource_pool_option_list
    : create_resource_pool_option (',' create_resource_pool_option)*
    | empty
    ;

create_resource_pool_option
    : ZONE_LIST opt_equal_mark '(' zone_list ')'
    | relation_name opt_equal_mark conf_const
    ;

alter_resource_pool_option_list
    : alter_resource_pool_option (',' alter_resource_pool_option)*
    ;

unit_id_list
    : INTNUM (',' INTNUM)*
    ;

id_list
    : INTNUM (',' INTNUM)*
    ;

alter_resource_pool_option
    : UNIT_NUM opt_equal_mark INTNUM (DELETE UNIT opt_equal_mark '(' unit_id_list ')')?
    | ZONE_LIST opt_equal_mark '(' zone_list ')'
    | relation_name opt_equal_mark conf_const
    ;

alter_resource_stmt
    : ALTER RESOURCE UNIT relation_name opt_resource_unit_option_list
    | ALTER RESOURCE POOL relation_name alter_resource_pool_option_list
    ;

drop_resource_stmt
    : DROP RESOURCE (UNIT | POOL) (IF EXISTS)? relation_name
    ;

create_tenant_stmt
    : CREATE TENANT (IF NOT EXISTS)? relation_name opt_tenant_option_list (SET sys_var_and_val_list)?
    ;

create_standby_tenant_stmt
    : CREATE STANDBY TENANT (IF NOT EXISTS)? relation_name log_restore_source_option? opt_tenant_option_list
    ;

log_restore_source_option
    : LOG_RESTORE_SOURCE opt_equal_mark STRING_VALUE
    ;

opt_tenant_option_list
    : tenant_option (',' tenant_option)*
    | empty
    ;

tenant_option
    : RESOURCE_POOL_LIST opt_equal_mark '(' resource_pool_list ')'
    | ZONE_LIST opt_equal_mark '(' zone_list ')'
    | PRIMARY_ZONE opt_equal_mark primary_zone_name
    | LOCALITY opt_equal_mark locality_name
    | DEFAULT? charset_key opt_equal_mark charset_name
    | DEFAULT? COLLATE opt_equal_mark collation_name
    | read_only_or_write
    | relation_name opt_equal_mark conf_const
    ;

zone_list
    : relation_name_or_string (',' relation_name_or_string)*
    ;

resource_pool_list
    : relation_name_or_string (',' relation_name_or_string)*
    ;

alter_tenant_stmt
    : ALTER TENANT (ALL | relation_name) SET? opt_tenant_option_list (VARIABLES sys_var_and_val_list)?
    | ALTER TENANT relation_name (LOCK | UNLOCK)
    | ALTER TENANT relation_name RENAME TO relation_name
    ;

create_tenant_snapshot_stmt
    : CREATE SNAPSHOT snapshot_name? (FOR TENANT relation_name)?
    ;

snapshot_name
    : relation_name
    ;

drop_tenant_snapshot_stmt
    : DROP SNAPSHOT snapshot_name (FOR TENANT relation_name)?
    ;

clone_tenant_stmt
    : CREATE TENANT (IF NOT EXISTS)? relation_name FROM relation_name clone_snapshot_option? WITH clone_tenant_option_list
    ;

clone_snapshot_option
    : USING SNAPSHOT snapshot_name
    ;

clone_tenant_option
    : relation_name opt_equal_mark relation_name_or_string
    ;

clone_tenant_option_list
    : clone_tenant_option (',' clone_tenant_option)*
    ;

drop_tenant_stmt
    : DROP TENANT (IF EXISTS)? relation_name (FORCE | PURGE)?
    ;

create_restore_point_stmt
    : CREATE RESTORE POINT relation_name
    ;

drop_restore_point_stmt
    : DROP RESTORE POINT relation_name
    ;

create_database_stmt
    : CREATE database_key (IF NOT EXISTS)? database_factor database_option_list?
    ;

database_key
    : DATABASE
    | SCHEMA
    ;

database_factor
    : relation_name
    ;

database_option_list
    : database_option (','? database_option)*
    ;

databases_expr
    : DATABASES opt_equal_mark STRING_VALUE
    ;

charset_key
    : CHARSET
    | CHARACTER SET
    ;

database_option
    : DEFAULT? charset_key opt_equal_mark charset_name
    | DEFAULT? COLLATE opt_equal_mark collation_name
    | DEFAULT? ENCRYPTION opt_equal_mark STRING_VALUE
    | PRIMARY_ZONE opt_equal_mark primary_zone_name
    | READ ONLY opt_equal_mark (DEFAULT | INTNUM)
    | read_only_or_write
    | default_tablegroup
    | COMMENT opt_equal_mark STRING_VALUE
    ;

read_only_or_write
    : READ ONLY
    | READ WRITE
    ;

drop_database_stmt
    : DROP database_key (IF EXISTS)? database_factor
    ;

alter_database_stmt
    : ALTER database_key database_factor? SET? database_option_list
    ;

load_data_stmt
    : load_data_with_opt_hint (LOW_PRIORITY | CONCURRENT)? LOCAL? INFILE STRING_VALUE (REPLACE | IGNORE)?
      INTO TABLE relation_factor use_partition? (COMPRESSION opt_equal_mark compression_name)?
      (charset_key charset_name)? field_opt line_opt (IGNORE INTNUM lines_or_rows)?
      ('(' field_or_vars_list? ')')? (SET load_set_list)? load_data_extended_option_list?
    ;

load_data_with_opt_hint
    : LOAD DATA (HINT_BEGIN hint_list_with_end)?
    ;

compression_name
    : relation_name_or_string
    ;

lines_or_rows
    : LINES
    | ROWS
    ;

field_or_vars_list
    : field_or_vars (',' field_or_vars)*
    ;

field_or_vars
    : column_definition_ref
    | USER_VARIABLE
    ;

load_set_list
    : load_set_element (',' load_set_element)*
    ;

load_set_element
    : column_definition_ref '=' expr_or_default
    ;

load_data_extended_option_list
    : load_data_extended_option+
    ;

load_data_extended_option
    : relation_name opt_equal_mark conf_const
    ;

use_database_stmt
    : USE database_factor
    ;

special_table_type
    : TEMPORARY
    | EXTERNAL
    ;

create_table_like_stmt
    : CREATE special_table_type? TABLE (IF NOT EXISTS)? relation_factor LIKE relation_factor
    | CREATE special_table_type? TABLE (IF NOT EXISTS)? relation_factor '(' LIKE relation_factor ')'
    ;

create_table_stmt
    : CREATE special_table_type? TABLE (IF NOT EXISTS)? relation_factor '(' table_element_list ')'
      table_option_list? partition_option? with_column_group? (ignore_or_replace? AS? select_stmt)?
    | CREATE special_table_type? TABLE (IF NOT EXISTS)? relation_factor
      table_option_list? partition_option? with_column_group? ignore_or_replace? AS? select_stmt
    ;

ignore_or_replace
    : IGNORE
    | REPLACE
    ;

ret_type
    : STRING
    | INTEGER
    | REAL
    | DECIMAL
    ;

create_function_stmt
    : CREATE AGGREGATE? FUNCTION (IF NOT EXISTS)? relation_name RETURNS ret_type SONAME STRING_VALUE
    ;

drop_function_stmt
    : DROP FUNCTION (IF EXISTS)? relation_factor
    ;

drop_procedure_stmt
    : DROP PROCEDURE (IF EXISTS)? relation_factor
    ;

drop_trigger_stmt
    : DROP TRIGGER (IF EXISTS)? relation_factor
    ;

table_element_list
    : table_element (',' table_element)*
    ;

table_element
    : column_definition
    | out_of_line_constraint
    | out_of_line_index
    ;

out_of_line_constraint
    : (CONSTRAINT opt_constraint_name)? (out_of_line_primary_index | out_of_line_unique_index)
    | (CONSTRAINT opt_constraint_name)? FOREIGN KEY index_name? '(' column_name_list ')' references_clause
    | (CONSTRAINT opt_constraint_name)? CHECK '(' expr ')' check_state?
    ;

references_clause
    : REFERENCES relation_factor '(' column_name_list ')' match_action? opt_reference_option_list
    ;

out_of_line_index
    : key_or_index index_name? index_using_algorithm? '(' sort_column_list ')' opt_index_options
    | (FULLTEXT | SPATIAL) key_or_index? index_name? '(' sort_column_list ')' opt_index_options
    ;

out_of_line_primary_index
    : PRIMARY KEY index_name? index_using_algorithm? '(' sort_column_list ')' opt_index_options
    ;

out_of_line_unique_index
    : UNIQUE key_or_index? index_name? index_using_algorithm? '(' sort_column_list ')' opt_index_options
    ;

opt_reference_option_list
    : reference_option*
    ;

reference_option
    : ON (DELETE | UPDATE) reference_action
    ;

reference_action
    : RESTRICT
    | CASCADE
    | SET NULL
    | NO ACTION
    | SET DEFAULT
    ;

match_action
    : MATCH (FULL | PARTIAL | SIMPLE)
    ;

column_definition
    : column_definition_ref data_type
      ((GENERATED ALWAYS)? AS '(' expr ')' opt_generated_option_list opt_generated_column_attribute_list
      | opt_column_attribute_list)
    ;

opt_generated_option_list
    : VIRTUAL
    | STORED
    | empty
    ;

opt_generated_column_attribute_list
    : generated_column_attribute*
    ;

generated_column_attribute
    : NOT NULL
    | NULL
    | UNIQUE KEY?
    | PRIMARY? KEY
    | COMMENT STRING_VALUE
    ;

column_definition_ref
    : column_name
    | relation_name '.' column_name
    | relation_name '.' relation_name '.' column_name
    ;

column_definition_list
    : column_definition (',' column_definition)*
    ;

cast_data_type
    : BINARY string_length_i?
    | (CHARACTER | CHAR | NCHAR) string_length_i? BINARY? (charset_key charset_name)?
    | (DATETIME | TIME | TIMESTAMP) precision_int_num?
    | DATE
    | YEAR
    | (DECIMAL | NUMERIC | NUMBER | FIXED) data_type_precision?
    | (FLOAT | DOUBLE | REAL) data_type_precision?
    | SIGNED INTEGER?
    | UNSIGNED INTEGER?
    | JSON
    | vector_type_i
    ;

get_format_unit
    : DATE
    | TIME
    | DATETIME
    | TIMESTAMP
    ;

precision_int_num
    : '(' INTNUM ')'
    ;

precision_decimal_num
    : '(' DECIMAL_VAL ')'
    ;

data_type_precision
    : '(' INTNUM (',' INTNUM)? ')'
    ;

data_type
    : int_type_i
    | float_type_i
    | number_type_i
    | bool_type_i
    | datetime_type_i
    | date_year_type_i
    | character_type_i
    | text_type_i
    | blob_type_i
    | binary_type_i
    | bit_type_i
    | json_type_i
    | geo_type_i
    | collection_type_i
    | vector_type_i
    | roaringbitmap_type_i
    ;

string_list
    : text_string (',' text_string)*
    ;

text_string
    : STRING_VALUE
    | HEX_STRING
    | BIT_STRING
    ;

collection_type_i
    : (ENUM | SET) '(' string_list ')' BINARY? (charset_key charset_name)? collation?
    ;

json_type_i
    : JSON
    ;

roaringbitmap_type_i
    : ROARINGBITMAP
    ;

vector_type_i
    : VECTOR '(' INTNUM ')'
    ;

bit_type_i
    : BIT precision_int_num?
    ;

int_type_i
    : (TINYINT | SMALLINT | MEDIUMINT | INT | INTEGER | BIGINT) precision_int_num? UNSIGNED? ZEROFILL?
    | SERIAL
    ;

float_type_i
    : (FLOAT | DOUBLE PRECISION? | REAL) data_type_precision? UNSIGNED? ZEROFILL?
    ;

number_type_i
    : (DECIMAL | NUMERIC | DEC | FIXED | NUMBER) data_type_precision? UNSIGNED? ZEROFILL?
    ;

text_type_i
    : (TINYTEXT | TEXT | MEDIUMTEXT | LONGTEXT) string_length_i? BINARY? (charset_key charset_name)? collation?
    ;

character_type_i
    : (NATIONAL? (CHARACTER VARYING? | CHAR | VARCHAR) | NCHAR VARCHAR? | NVARCHAR) string_length_i? BINARY?
      (charset_key charset_name)? collation?
    ;

bool_type_i
    : BOOL
    | BOOLEAN
    ;

geo_type_i
    : GEOMETRY
    | POINT
    | LINESTRING
    | POLYGON
    | MULTIPOINT
    | MULTILINESTRING
    | MULTIPOLYGON
    | GEOMETRYCOLLECTION
    ;

datetime_type_i
    : (DATETIME | TIMESTAMP | TIME) precision_int_num?
    ;

date_year_type_i
    : DATE
    | YEAR precision_int_num?
    ;

blob_type_i
    : TINYBLOB
    | BLOB string_length_i?
    | MEDIUMBLOB
    | LONGBLOB
    ;

binary_type_i
    : (BINARY | VARBINARY) string_length_i?
    ;

string_length_i
    : '(' INTNUM ')'
    ;

collation_name
    : relation_name
    | STRING_VALUE
    ;

trans_param_name
    : STRING_VALUE
    ;

trans_param_value
    : STRING_VALUE
    | INTNUM
    ;

charset_name
    : relation_name
    | STRING_VALUE
    | BINARY
    ;

charset_name_or_default
    : charset_name
    | DEFAULT
    ;

collation
    : COLLATE collation_name
    ;

opt_column_attribute_list
    : column_attribute*
    ;

column_attribute
    : NOT NULL
    | NULL
    | DEFAULT (now_or_signed_literal | '(' expr ')')
    | AUTO_INCREMENT
    | UNIQUE KEY?
    | PRIMARY? KEY
    | COMMENT STRING_VALUE
    | ON UPDATE cur_timestamp_func
    | collation
    | (CONSTRAINT opt_constraint_name)? CHECK '(' expr ')' check_state?
    | references_clause
    | SRID INTNUM
    | VISIBLE
    | INVISIBLE
    | COLUMN_FORMAT (FIXED | DYNAMIC | DEFAULT)
    | STORAGE (DISK | MEMORY)
    ;

now_or_signed_literal
    : cur_timestamp_func
    | signed_literal
    ;

signed_literal
    : literal
    | ('+' | '-') number_literal
    ;

opt_comma
    : ','
    | empty
    ;

table_option_list_space_seperated
    : table_option+
    ;

table_option_list
    : table_option (opt_comma table_option)*
    ;

primary_zone_name
    : DEFAULT
    | RANDOM
    | relation_name_or_string
    ;

tablespace
    : relation_name
    ;

locality_name
    : STRING_VALUE
    | DEFAULT
    ;

table_option
    : DEFAULT? charset_key opt_equal_mark charset_name
    | DEFAULT? COLLATE opt_equal_mark collation_name
    | ENGINE opt_equal_mark relation_name_or_string
    | AUTO_INCREMENT opt_equal_mark INTNUM
    | COMMENT opt_equal_mark STRING_VALUE
    | ROW_FORMAT opt_equal_mark row_format_option
    | TABLESPACE opt_equal_mark tablespace
    | PRIMARY_ZONE opt_equal_mark primary_zone_name
    | LOCALITY opt_equal_mark locality_name
    | default_tablegroup
    | read_only_or_write
    | parallel_option
    | INSERT_METHOD opt_equal_mark merge_insert_types
    | ORGANIZATION opt_equal_mark index_or_heap
    | TTL '(' ttl_definition ')'
    | FORMAT opt_equal_mark '(' external_file_format_list ')'
    | PROPERTIES opt_equal_mark '(' external_properties_list ')'
    | lob_storage_clause
    | (DATA | INDEX) DIRECTORY opt_equal_mark STRING_VALUE
    | STORAGE (DISK | MEMORY)
    | UNION opt_equal_mark '(' table_list ')'
    | relation_name opt_equal_mark (conf_const | DEFAULT)
    ;

merge_insert_types
    : NO
    | FIRST
    | LAST
    ;

parallel_option
    : PARALLEL opt_equal_mark INTNUM
    | NOPARALLEL
    ;

ttl_definition
    : ttl_expr (',' ttl_expr)*
    ;

ttl_expr
    : column_definition_ref '+' INTERVAL INTNUM ttl_unit
    ;

ttl_unit
    : SECOND
    | MINUTE
    | HOUR
    | DAY
    | MONTH
    | YEAR
    ;

relation_name_or_string
    : relation_name
    | STRING_VALUE
    ;

opt_equal_mark
    : '='
    | empty
    ;

partition_option
    : partition_options
    | auto_partition_option
    ;

auto_partition_option
    : PARTITION BY auto_partition_type PARTITION SIZE partition_size (PARTITIONS AUTO)?
    ;

column_group_element
    : ALL COLUMNS
    | EACH COLUMN
    | relation_name '(' column_name_list ')'
    ;

column_group_list
    : column_group_element (',' column_group_element)*
    ;

with_column_group
    : WITH COLUMN GROUP '(' column_group_list ')'
    ;

partition_size
    : conf_const
    | AUTO
    ;

auto_partition_type
    : auto_range_type
    ;

auto_range_type
    : RANGE '(' expr? ')'
    | RANGE COLUMNS '(' column_name_list ')'
    ;

hash_partition_option
    : PARTITION BY LINEAR? HASH '(' expr ')' subpartition_option? partition_num? opt_hash_partition_list
    ;

list_partition_option
    : PARTITION BY LIST (COLUMNS '(' column_name_list ')' | '(' expr ')') subpartition_option? partition_num? opt_list_partition_list
    ;

key_partition_option
    : PARTITION BY LINEAR? KEY (ALGORITHM '=' INTNUM)? '(' column_name_list? ')' subpartition_option? partition_num?
      opt_hash_partition_list
    ;

range_partition_option
    : PARTITION BY RANGE (COLUMNS '(' column_name_list ')' | '(' expr ')') subpartition_option? partition_num? opt_range_partition_list
    ;

partition_options
    : hash_partition_option
    | key_partition_option
    | range_partition_option
    | list_partition_option
    ;

partition_num
    : PARTITIONS INTNUM
    ;

aux_column_list
    : vertical_column_name (',' vertical_column_name)*
    ;

vertical_column_name
    : column_name
    | '(' column_name_list ')'
    ;

column_name_list
    : column_name (',' column_name)*
    ;

subpartition_option
    : subpartition_template_option
    | subpartition_individual_option
    ;

subpartition_template_option
    : SUBPARTITION BY (LINEAR? HASH | LINEAR? KEY | RANGE COLUMNS? | LIST COLUMNS?) '(' expr_list? ')'
      SUBPARTITION TEMPLATE subpartition_list
    ;

subpartition_individual_option
    : SUBPARTITION BY (LINEAR? HASH | LINEAR? KEY | RANGE COLUMNS? | LIST COLUMNS?) '(' expr_list? ')' (SUBPARTITIONS INTNUM)?
    ;

opt_hash_partition_list
    : '(' hash_partition_list ')'
    | empty
    ;

hash_partition_list
    : hash_partition_element (',' hash_partition_element)*
    ;

subpartition_list
    : opt_hash_subpartition_list
    | opt_range_subpartition_list
    | opt_list_subpartition_list
    ;

hash_partition_element
    : PARTITION relation_name partition_attributes_option* subpartition_list?
    ;

opt_range_partition_list
    : '(' range_partition_list ')'
    ;

range_partition_list
    : range_partition_element (',' range_partition_element)*
    ;

range_partition_element
    : PARTITION relation_name VALUES LESS THAN range_partition_expr partition_attributes_option* subpartition_list?
    ;

opt_list_partition_list
    : '(' list_partition_list ')'
    ;

list_partition_list
    : list_partition_element (',' list_partition_element)*
    ;

list_partition_element
    : PARTITION relation_name VALUES IN list_partition_expr partition_attributes_option* subpartition_list?
    ;

opt_hash_subpartition_list
    : '(' hash_subpartition_list ')'
    ;

hash_subpartition_list
    : hash_subpartition_element (',' hash_subpartition_element)*
    ;

// one option of a partition's definition
partition_attributes_option
    : (STORAGE? ENGINE | COMMENT | TABLESPACE) opt_equal_mark relation_name_or_string
    | (DATA | INDEX) DIRECTORY opt_equal_mark STRING_VALUE
    | (MAX_ROWS | MIN_ROWS | NODEGROUP) opt_equal_mark INTNUM
    ;

hash_subpartition_element
    : SUBPARTITION relation_name partition_attributes_option*
    ;

opt_range_subpartition_list
    : '(' range_subpartition_list ')'
    ;

range_subpartition_list
    : range_subpartition_element (',' range_subpartition_element)*
    ;

range_subpartition_element
    : SUBPARTITION relation_name VALUES LESS THAN range_partition_expr partition_attributes_option*
    ;

opt_list_subpartition_list
    : '(' list_subpartition_list ')'
    ;

list_subpartition_list
    : list_subpartition_element (',' list_subpartition_element)*
    ;

list_subpartition_element
    : SUBPARTITION relation_name VALUES IN list_partition_expr partition_attributes_option*
    ;

list_partition_expr
    : '(' (DEFAULT | list_expr) ')'
    ;

list_expr
    : expr (',' expr)*
    ;

range_partition_expr
    : '(' range_expr_list ')'
    | MAXVALUE
    ;

range_expr_list
    : range_expr (',' range_expr)*
    ;

range_expr
    : MAXVALUE
    | expr
    ;

int_or_decimal
    : INTNUM
    | DECIMAL_VAL
    ;

index_or_heap
    : INDEX
    | HEAP
    ;

tg_hash_partition_option
    : PARTITION BY HASH INTNUM? tg_subpartition_option? partition_num?
    ;

tg_key_partition_option
    : PARTITION BY KEY INTNUM? tg_subpartition_option? partition_num?
    ;

tg_range_partition_option
    : PARTITION BY RANGE COLUMNS? INTNUM? tg_subpartition_option? partition_num? opt_range_partition_list
    ;

tg_list_partition_option
    : PARTITION BY LIST COLUMNS? INTNUM? tg_subpartition_option? partition_num? opt_list_partition_list
    ;

tg_subpartition_option
    : tg_subpartition_template_option
    | tg_subpartition_individual_option
    ;

tg_subpartition_template_option
    : SUBPARTITION BY (HASH | KEY | RANGE COLUMNS? | LIST COLUMNS?) INTNUM? SUBPARTITION TEMPLATE subpartition_list
    ;

tg_subpartition_individual_option
    : SUBPARTITION BY (HASH | KEY | RANGE COLUMNS? | LIST COLUMNS?) INTNUM? (SUBPARTITIONS INTNUM)?
    ;

row_format_option
    : DEFAULT
    | DYNAMIC
    | FIXED
    | COMPRESSED
    | REDUNDANT
    | COMPACT
    ;

external_properties_list
    : external_properties (',' external_properties)*
    ;

external_properties
    : external_properties_key '=' STRING_VALUE
    ;

external_properties_key
    : relation_name
    ;

external_file_format_list
    : external_file_format (','? external_file_format)*
    ;

external_file_format
    : relation_name '=' conf_const
    ;

create_tablegroup_stmt
    : CREATE TABLEGROUP (IF NOT EXISTS)? relation_name tablegroup_option_list?
      (tg_hash_partition_option | tg_key_partition_option | tg_range_partition_option | tg_list_partition_option)?
    ;

drop_tablegroup_stmt
    : DROP TABLEGROUP (IF EXISTS)? relation_name
    ;

alter_tablegroup_stmt
    : ALTER TABLEGROUP relation_name ADD TABLE? table_list
    | ALTER TABLEGROUP relation_name alter_tablegroup_actions
    ;

tablegroup_option_list_space_seperated
    : tablegroup_option+
    ;

tablegroup_option_list
    : tablegroup_option (opt_comma tablegroup_option)*
    ;

tablegroup_option
    : LOCALITY opt_equal_mark locality_name
    | PRIMARY_ZONE opt_equal_mark primary_zone_name
    | SHARDING opt_equal_mark STRING_VALUE
    ;

alter_tablegroup_actions
    : alter_tablegroup_action (',' alter_tablegroup_action)*
    ;

alter_tablegroup_action
    : SET? tablegroup_option_list_space_seperated
    ;

default_tablegroup
    : DEFAULT? TABLEGROUP opt_equal_mark (NULL | relation_name)
    ;

create_view_stmt
    : CREATE (OR REPLACE)? view_attribute VIEW view_name ('(' column_name_list ')')? AS view_select_stmt view_check_option?
    ;

create_mview_stmt
    : CREATE MATERIALIZED VIEW view_name ('(' mv_column_list ')')? table_option_list? partition_option?
      create_mview_opts? AS view_select_stmt
    ;

create_mview_opts
    : (mview_refresh_opt | query_rewrite_clause | on_query_computation_clause)+
    ;

query_rewrite_clause
    : (ENABLE | DISABLE) QUERY REWRITE
    ;

on_query_computation_clause
    : (ENABLE | DISABLE) ON QUERY COMPUTATION
    ;

mview_refresh_opt
    : REFRESH mv_refresh_method? mv_refresh_on_clause? mv_refresh_interval?
    | NEVER REFRESH
    ;

mv_refresh_on_clause
    : ON mv_refresh_mode
    ;

mv_refresh_method
    : FAST
    | COMPLETE
    | FORCE
    ;

mv_refresh_mode
    : DEMAND
    | COMMIT
    | STATEMENT
    ;

mv_refresh_interval
    : mv_start_clause mv_next_clause?
    | mv_next_clause
    ;

mv_start_clause
    : START WITH bit_expr
    ;

mv_next_clause
    : NEXT bit_expr
    ;

view_attribute
    : view_algorithm? (DEFINER '=' user_host_or_current_user)? (SQL SECURITY (DEFINER | INVOKER))?
    ;

view_check_option
    : WITH (CASCADED | LOCAL)? CHECK OPTION
    ;

view_algorithm
    : ALGORITHM '=' (UNDEFINED | MERGE | TEMPTABLE)
    ;

view_select_stmt
    : select_stmt
    ;

view_name
    : relation_factor
    ;

mv_column_list
    : column_name_list
    ;

opt_tablet_id
    : opt_tablet_id_no_empty
    | empty
    ;

opt_tablet_id_no_empty
    : TABLET_ID '=' INTNUM
    ;

create_index_stmt
    : CREATE (UNIQUE | FULLTEXT | SPATIAL | VECTOR)? INDEX (IF NOT EXISTS)? index_name index_using_algorithm?
      ON relation_factor '(' sort_column_list ')' opt_index_options partition_option?
      ((ALGORITHM | LOCK) opt_equal_mark (DEFAULT | relation_name))*
    ;

index_name
    : relation_name
    ;

check_state
    : NOT? ENFORCED
    ;

opt_constraint_name
    : constraint_name
    | empty
    ;

constraint_name
    : relation_name
    ;

sort_column_list
    : sort_column_key (',' sort_column_key)*
    ;

sort_column_key
    : column_name ('(' INTNUM ')')? (ASC | DESC)?
    | '(' expr ')' (ASC | DESC)?
    ;

opt_index_options
    : index_option*
    ;

index_option
    : GLOBAL
    | LOCAL
    | COMMENT STRING_VALUE
    | KEY_BLOCK_SIZE opt_equal_mark INTNUM
    | index_using_algorithm
    | VISIBLE
    | INVISIBLE
    | WITH PARSER relation_name
    | WITH '(' vec_index_params ')'
    ;

index_using_algorithm
    : USING (BTREE | HASH)
    ;

create_mlog_stmt
    : CREATE MATERIALIZED VIEW LOG ON relation_factor opt_mlog_options mlog_with_values?
      (mlog_including_or_excluding NEW VALUES)? mlog_purge_values?
    ;

opt_mlog_options
    : mlog_option*
    ;

mlog_option
    : parallel_option
    | TABLESPACE tablespace
    ;

mlog_with_values
    : WITH mlog_with_special_columns mlog_with_reference_columns?
    | WITH mlog_with_reference_columns
    ;

mlog_with_special_columns
    : mlog_with_special_column_list
    ;

mlog_with_special_column_list
    : mlog_with_special_column (',' mlog_with_special_column)*
    ;

mlog_with_special_column
    : PRIMARY KEY
    | ROWID
    | SEQUENCE
    ;

mlog_with_reference_columns
    : '(' mlog_with_reference_column_list? ')'
    ;

mlog_with_reference_column_list
    : mlog_with_reference_column (',' mlog_with_reference_column)*
    ;

mlog_with_reference_column
    : column_name
    ;

mlog_including_or_excluding
    : INCLUDING
    | EXCLUDING
    ;

mlog_purge_values
    : PURGE mlog_purge_immediate_sync_or_async
    | PURGE mlog_purge_start? mlog_purge_next
    ;

mlog_purge_immediate_sync_or_async
    : IMMEDIATE (SYNCHRONOUS | ASYNCHRONOUS)?
    ;

mlog_purge_start
    : START WITH bit_expr
    ;

mlog_purge_next
    : NEXT bit_expr
    ;

drop_mlog_stmt
    : DROP MATERIALIZED VIEW LOG ON relation_factor
    ;

drop_table_stmt
    : DROP TEMPORARY? table_or_tables (IF EXISTS)? table_list (RESTRICT | CASCADE)?
    ;

table_or_tables
    : TABLE
    | TABLES
    ;

drop_view_stmt
    : DROP MATERIALIZED? VIEW (IF EXISTS)? table_list (RESTRICT | CASCADE)?
    ;

table_list
    : relation_factor (',' relation_factor)*
    ;

drop_index_stmt
    : DROP INDEX relation_name ON relation_factor ((ALGORITHM | LOCK) opt_equal_mark (DEFAULT | relation_name))*
    ;

insert_stmt
    : (insert_with_opt_hint | replace_with_opt_hint) (LOW_PRIORITY | DELAYED | HIGH_PRIORITY)? IGNORE? INTO?
      single_table_insert (ON DUPLICATE KEY UPDATE update_asgn_list)?
    ;

// AS names the new row (and its columns) for ON DUPLICATE KEY UPDATE
single_table_insert
    : dml_table_name ('(' column_list? ')')? values_clause
    | dml_table_name SET update_asgn_list (AS relation_name)?
    ;

values_clause
    : value_or_values insert_vals_list (AS relation_name ('(' column_list ')')?)?
    | select_stmt
    ;

value_or_values
    : VALUE
    | VALUES
    ;

replace_with_opt_hint
    : REPLACE (HINT_BEGIN hint_list_with_end)?
    ;

insert_with_opt_hint
    : INSERT (HINT_BEGIN hint_list_with_end)?
    ;

column_list
    : column_definition_ref (',' column_definition_ref)*
    ;

insert_vals_list
    : '(' insert_vals? ')' (',' '(' insert_vals? ')')*
    ;

insert_vals
    : expr_or_default (',' expr_or_default)*
    ;

expr_or_default
    : expr
    | DEFAULT
    ;
select_stmt
    : with_clause? select_no_parens
    | with_clause? select_with_parens
    ;

select_with_parens
    : '(' with_clause? (select_no_parens | select_with_parens) ')'
    ;

select_no_parens
    : select_clause (for_update_clause | opt_lock_in_share_mode)?
    | select_clause_set_with_order_and_limit (for_update_clause | opt_lock_in_share_mode)?
    ;

no_table_select
    : select_with_opt_hint query_expression_option_list? select_expr_list into_clause?
      (FROM DUAL)? (WHERE expr)? groupby_clause? (HAVING expr)?
    ;

select_clause
    : simple_select_with_order_and_limit
    | no_table_select_with_order_and_limit
    | select_with_parens_with_order_and_limit
    | table_values_clause_with_order_by_and_limit
    ;

select_clause_set_with_order_and_limit
    : select_clause_set (order_by opt_approx)? limit_clause? into_clause?
    ;

// left-recursive, so set operations nest to the left: a UNION b UNION c is ((a UNION b) UNION c)
select_clause_set
    : select_clause_set set_type select_clause_set_right
    | select_clause_set_left set_type select_clause_set_right
    ;

select_clause_set_right
    : simple_select
    | no_table_select
    | select_with_parens
    | table_values_clause
    ;

select_clause_set_left
    : simple_select
    | no_table_select
    | select_with_parens
    | table_values_clause
    ;

no_table_select_with_order_and_limit
    : no_table_select (order_by opt_approx)? limit_clause? into_clause?
    ;

opt_approx
    : APPROX
    | APPROXIMATE
    | empty
    ;

simple_select_with_order_and_limit
    : simple_select (order_by opt_approx)? limit_clause? into_clause?
    ;

select_with_parens_with_order_and_limit
    : select_with_parens order_by opt_approx limit_clause?
    | select_with_parens limit_clause
    ;

select_with_opt_hint
    : SELECT (HINT_BEGIN hint_list_with_end)?
    ;

update_with_opt_hint
    : UPDATE (HINT_BEGIN hint_list_with_end)?
    ;

delete_with_opt_hint
    : DELETE (HINT_BEGIN hint_list_with_end)?
    ;

simple_select
    : select_with_opt_hint query_expression_option_list? select_expr_list into_clause?
      FROM from_list (WHERE expr)? groupby_clause? (HAVING expr)? named_windows?
    ;

set_type_union
    : UNION
    ;

set_type_other
    : INTERSECT
    | EXCEPT
    | MINUS
    ;

set_type
    : set_type_union set_expression_option?
    | set_type_other set_expression_option?
    ;

set_expression_option
    : ALL
    | DISTINCT
    | UNIQUE
    ;

opt_hint_value
    : literal
    | DEFAULT
    ;

limit_clause
    : LIMIT limit_expr ((OFFSET | ',') limit_expr)?
    ;

into_clause
    : INTO into_opt
    ;

into_opt
    : OUTFILE STRING_VALUE file_partition_opt (charset_key charset_name)? field_opt line_opt file_opt
    | DUMPFILE STRING_VALUE
    | into_var_list
    ;

into_var_list
    : into_var (',' into_var)*
    ;

into_var
    : USER_VARIABLE
    | relation_name
    ;

field_opt
    : columns_or_fields field_term_list
    | empty
    ;

field_term_list
    : field_term+
    ;

field_term
    : TERMINATED BY text_string
    | OPTIONALLY? ENCLOSED BY text_string
    | ESCAPED BY text_string
    ;

file_opt
    : file_option_list
    | empty
    ;

file_option_list
    : file_option (','? file_option)*
    ;

file_option
    : (SINGLE | MAX_FILE_SIZE | BUFFER_SIZE) opt_equal_mark (file_size_const | TRUE | FALSE)
    ;

file_partition_opt
    : PARTITION BY expr
    | empty
    ;

file_size_const
    : INTNUM
    | STRING_VALUE
    ;

line_opt
    : LINES line_term_list
    | empty
    ;

line_term_list
    : line_term+
    ;

line_term
    : (STARTING | TERMINATED) BY text_string
    ;

// the tokens between /*+ and */; the lexer gives HINT_BEGIN for the opening
hint_list_with_end
    : opt_hint_list HINT_END
    ;

opt_hint_list
    : hint_options
    | empty
    ;

hint_options
    : hint_option (','? hint_option)*
    ;

name_list
    : relation_name (','? relation_name)*
    ;

hint_option
    : (NO_REWRITE | ORDERED | NO_PARALLEL | NO_USE_JIT | USE_HASH_AGGREGATION | NO_USE_HASH_AGGREGATION
      | ENABLE_PARALLEL_DML | DISABLE_PARALLEL_DML | TRACE_LOG | MONITOR | APPEND | NO_QUERY_TRANSFORMATION
      | MERGE | NO_MERGE | NO_EXPAND | USE_CONCAT | UNNEST | NO_UNNEST | PLACE_GROUP_BY | NO_PLACE_GROUP_BY)
      ('(' qb_name_option? ')')?
    | READ_CONSISTENCY '(' consistency_level ')'
    | (QUERY_TIMEOUT | FROZEN_VERSION | TOPK | MAX_CONCURRENT | PARALLEL) '(' INTNUM (',' INTNUM)? ')'
    | LOG_LEVEL '(' relation_name_or_string ')'
    | QB_NAME '(' relation_name ')'
    | (FULL | INDEX | NO_INDEX | INDEX_SS | USE_DAS | NO_USE_DAS | USE_COLUMN_TABLE | NO_USE_COLUMN_TABLE)
      '(' qb_name_option? relation_factor_in_hint name_list? ')'
    | LEADING '(' qb_name_option? relation_factor_in_leading_hint_list ')'
    | (USE_NL | NO_USE_NL | USE_MERGE | NO_USE_MERGE | USE_HASH | NO_USE_HASH | USE_BNL | NO_USE_BNL)
      '(' qb_name_option? relation_factor_in_use_join_hint_list ')'
    | PQ_DISTRIBUTE '(' qb_name_option? relation_factor_in_pq_hint opt_comma distribute_method (opt_comma distribute_method)? ')'
    | USE_PLAN_CACHE '(' use_plan_cache_type ')'
    | USE_JIT '(' use_jit_type ')'
    | (TRACING | STAT) '(' tracing_num_list ')'
    | TRANS_PARAM '(' trans_param_name opt_comma trans_param_value ')'
    | OPT_PARAM '(' STRING_VALUE opt_comma opt_hint_value ')'
    ;

consistency_level
    : WEAK
    | STRONG
    | FROZEN
    ;

use_plan_cache_type
    : NONE
    | DEFAULT
    ;

use_jit_type
    : AUTO
    | FORCE
    ;

distribute_method
    : NONE
    | PARTITION
    | RANDOM
    | HASH
    | BROADCAST
    | LOCAL
    ;

limit_expr
    : INTNUM
    | QUESTIONMARK
    | column_ref
    ;

for_update_clause
    : FOR (UPDATE | SHARE) (OF table_list)? opt_for_update_wait
    ;

opt_lock_in_share_mode
    : LOCK IN SHARE MODE
    ;

opt_for_update_wait
    : WAIT (INTNUM | DECIMAL_VAL)
    | NOWAIT
    | SKIP_ LOCKED
    | empty
    ;

parameterized_trim
    : (BOTH | LEADING | TRAILING) expr? FROM expr
    | expr (FROM expr)?
    ;

groupby_clause
    : GROUP BY sort_list_for_group_by (WITH ROLLUP)?
    ;

sort_list_for_group_by
    : sort_key_for_group_by (',' sort_key_for_group_by)*
    ;

sort_key_for_group_by
    : expr (ASC | DESC)?
    ;

order_by
    : ORDER BY sort_list
    ;

sort_list
    : sort_key (',' sort_key)*
    ;

sort_key
    : expr (ASC | DESC)?
    ;

query_expression_option_list
    : query_expression_option+
    ;

query_expression_option
    : ALL
    | DISTINCT
    | UNIQUE
    | SQL_CALC_FOUND_ROWS
    | SQL_NO_CACHE
    | SQL_CACHE
    | HIGH_PRIORITY
    | STRAIGHT_JOIN
    | SQL_SMALL_RESULT
    | SQL_BIG_RESULT
    | SQL_BUFFER_RESULT
    ;

projection
    : '*'
    | expr (AS? (column_label | STRING_VALUE))?
    ;

select_expr_list
    : projection (',' projection)*
    ;

from_list
    : table_references
    ;

table_references
    : table_reference (',' table_reference)*
    ;

table_references_paren
    : '(' table_references ')'
    ;

table_reference
    : joined_table
    | table_factor
    ;

table_factor
    : tbl_name
    | table_subquery
    | table_references_paren
    | json_table_expr (AS? relation_name)?
    ;

tbl_name
    : relation_factor use_partition? use_flashback? sample_clause? (AS? relation_name)? index_hint_list?
    ;

dml_table_name
    : relation_factor use_partition?
    ;

seed
    : SEED '(' INTNUM ')'
    ;

sample_percent
    : INTNUM
    | DECIMAL_VAL
    ;

sample_clause
    : SAMPLE BLOCK? (ALL | BASE | INCR)? '(' sample_percent ')' seed?
    ;

table_subquery
    : LATERAL? select_with_parens use_flashback? table_subquery_alias?
    ;

table_subquery_alias
    : AS? relation_name ('(' alias_name_list ')')?
    ;

use_partition
    : PARTITION '(' name_list ')'
    ;

external_table_partitions
    : external_table_partition (',' external_table_partition)*
    ;

external_table_partition
    : relation_name '=' expr_const
    ;

use_flashback
    : AS OF (SNAPSHOT | TIMESTAMP) bit_expr
    ;

index_hint_type
    : FORCE
    | IGNORE
    | USE
    ;

key_or_index
    : KEY
    | INDEX
    ;

index_hint_scope
    : FOR (JOIN | ORDER BY | GROUP BY)
    ;

index_element
    : PRIMARY
    | relation_name
    ;

index_list
    : index_element (',' index_element)*
    ;

index_hint_definition
    : index_hint_type key_or_index index_hint_scope? '(' index_list? ')'
    ;

index_hint_list
    : index_hint_definition (','? index_hint_definition)*
    ;

relation_factor
    : normal_relation_factor
    | dot_relation_factor
    ;

relation_with_star_list
    : relation_factor_with_star (',' relation_factor_with_star)*
    ;

relation_factor_with_star
    : relation_name ('.' relation_name)? ('.' '*')?
    ;

normal_relation_factor
    : relation_name ('.' (relation_name | mysql_reserved_keyword))?
    ;

dot_relation_factor
    : '.' relation_name
    ;

relation_factor_in_hint
    : relation_name ('.' relation_name)? qb_name_option?
    ;

// @name: the lexer reads it as a user variable token
qb_name_option
    : USER_VARIABLE
    ;

relation_factor_in_hint_list
    : relation_factor_in_hint (relation_sep_option relation_factor_in_hint)*
    ;

relation_sep_option
    : ','
    | empty
    ;

relation_factor_in_pq_hint
    : relation_factor_in_hint
    | '(' relation_factor_in_hint_list ')'
    ;

relation_factor_in_leading_hint
    : '(' relation_factor_in_leading_hint_list ')'
    ;

relation_factor_in_leading_hint_list
    : relation_factor_in_leading_hint_list_entry (relation_sep_option relation_factor_in_leading_hint_list_entry)*
    ;

relation_factor_in_leading_hint_list_entry
    : relation_factor_in_hint
    | relation_factor_in_leading_hint
    ;

relation_factor_in_use_join_hint_list
    : relation_factor_in_pq_hint (relation_sep_option relation_factor_in_pq_hint)*
    ;

tracing_num_list
    : INTNUM (relation_sep_option INTNUM)*
    ;

join_condition
    : ON expr
    | USING '(' column_name_list ')'
    ;

// left-recursive, so a chain of three tables gives two nested joined_table nodes
joined_table
    : joined_table inner_join_type table_factor join_condition?
    | joined_table outer_join_type table_factor join_condition
    | joined_table natural_join_type table_factor
    | table_factor inner_join_type table_factor join_condition?
    | table_factor outer_join_type table_factor join_condition
    | table_factor natural_join_type table_factor
    ;

natural_join_type
    : NATURAL INNER? JOIN
    | NATURAL (LEFT | RIGHT | FULL) OUTER? JOIN
    ;

inner_join_type
    : INNER? JOIN
    | CROSS JOIN
    | STRAIGHT_JOIN
    ;

outer_join_type
    : (LEFT | RIGHT | FULL) OUTER? JOIN
    ;

with_clause
    : WITH RECURSIVE? with_list
    ;

with_list
    : common_table_expr (',' common_table_expr)*
    ;

common_table_expr
    : relation_name ('(' alias_name_list ')')? AS select_with_parens
    ;

alias_name_list
    : column_alias_name (',' column_alias_name)*
    ;

column_alias_name
    : column_name
    ;

table_values_clause
    : VALUES values_row_list
    | TABLE relation_factor
    ;

table_values_clause_with_order_by_and_limit
    : table_values_clause order_by? limit_clause?
    ;

values_row_list
    : row_value (',' row_value)*
    ;

row_value
    : ROW '(' insert_vals? ')'
    ;
analyze_stmt
    : ANALYZE (NO_WRITE_TO_BINLOG | LOCAL)? TABLE table_list analyze_statistics_clause?
    ;

analyze_statistics_clause
    : COMPUTE STATISTICS opt_analyze_for_clause_list
    | ESTIMATE STATISTICS opt_analyze_for_clause_list sample_option?
    | (UPDATE | DROP) HISTOGRAM ON column_name_list (WITH INTNUM BUCKETS)?
    ;

opt_analyze_for_clause_list
    : opt_analyze_for_clause_element*
    ;

opt_analyze_for_clause_element
    : for_all
    | for_columns
    ;

sample_option
    : SAMPLE INTNUM (ROWS | PERCENT)
    ;

for_all
    : FOR ALL INDEXED? COLUMNS size_clause?
    ;

size_clause
    : SIZE (AUTO | REPEAT | SKEWONLY | INTNUM)
    ;

for_columns
    : FOR COLUMNS for_columns_list? size_clause?
    ;

for_columns_list
    : for_columns_item (',' for_columns_item)*
    ;

for_columns_item
    : column_clause size_clause?
    ;

column_clause
    : column_name
    | '(' column_name_list ')'
    ;

create_outline_stmt
    : CREATE (OR REPLACE)? OUTLINE relation_name ON (explainable_stmt | STRING_VALUE) (TO explainable_stmt)?
    ;

alter_outline_stmt
    : ALTER OUTLINE relation_name ADD explainable_stmt (TO explainable_stmt)?
    ;

drop_outline_stmt
    : DROP OUTLINE relation_factor
    ;

explain_stmt
    : explain_or_desc relation_factor (column_name | STRING_VALUE)?
    | explain_or_desc (EXTENDED | PARTITIONS | ANALYZE | FORMAT '=' format_name)? explainable_stmt
    | explain_or_desc (FORMAT '=' format_name)? FOR CONNECTION INTNUM
    ;

explain_or_desc
    : EXPLAIN
    | DESCRIBE
    | DESC
    ;

explainable_stmt
    : select_stmt
    | delete_stmt
    | insert_stmt
    | update_stmt
    ;

format_name
    : relation_name
    ;

show_stmt
    : SHOW FULL? TABLES (from_or_in database_factor)? (LIKE STRING_VALUE | WHERE expr)?
    | SHOW databases_or_schemas (LIKE STRING_VALUE | WHERE expr)?
    | SHOW FULL? columns_or_fields from_or_in relation_factor (from_or_in database_factor)? (LIKE STRING_VALUE | WHERE expr)?
    | SHOW (GLOBAL | SESSION | LOCAL)? (VARIABLES | STATUS) (LIKE STRING_VALUE | WHERE expr)?
    | SHOW CREATE (TABLE | VIEW | PROCEDURE | FUNCTION | TRIGGER | EVENT | TABLEGROUP | TENANT) relation_factor
    | SHOW CREATE USER user_with_host_name
    | SHOW CREATE database_or_schema (IF NOT EXISTS)? database_factor
    | SHOW EXTENDED? index_or_indexes_or_keys from_or_in relation_factor (from_or_in database_factor)? (WHERE expr)?
    | SHOW (WARNINGS | ERRORS) limit_clause?
    | SHOW COUNT '(' '*' ')' (WARNINGS | ERRORS)
    | SHOW GRANTS opt_for_grant_user
    | SHOW FULL? PROCESSLIST
    | SHOW opt_storage ENGINES
    | SHOW ENGINE relation_name (STATUS | MUTEX)
    | SHOW (MASTER STATUS | (BINARY | MASTER) LOGS)
    | SHOW (CHARSET | CHARACTER SET | COLLATION | PRIVILEGES | TABLEGROUPS | TENANTS | TRIGGERS | PARAMETERS
      | TABLE STATUS | PROCEDURE STATUS | FUNCTION STATUS | OPEN TABLES | EVENTS) (from_or_in database_factor)? (LIKE STRING_VALUE | WHERE expr)?
    ;

check_table_options
    : check_table_option+
    ;

check_table_option
    : FOR UPGRADE
    | QUICK
    | FAST
    | MEDIUM
    | EXTENDED
    | CHANGED
    ;

get_diagnostics_stmt
    : get_condition_diagnostics_stmt
    | get_statement_diagnostics_stmt
    ;

get_condition_diagnostics_stmt
    : GET (CURRENT | STACKED)? DIAGNOSTICS CONDITION condition_arg condition_information_item_list
    ;

condition_arg
    : INTNUM
    | USER_VARIABLE
    | relation_name
    ;

condition_information_item_list
    : condition_information_item (',' condition_information_item)*
    ;

condition_information_item
    : (USER_VARIABLE | relation_name) '=' condition_information_item_name
    ;

condition_information_item_name
    : CLASS_ORIGIN
    | SUBCLASS_ORIGIN
    | RETURNED_SQLSTATE
    | MESSAGE_TEXT
    | MYSQL_ERRNO
    | CONSTRAINT_CATALOG
    | CONSTRAINT_SCHEMA
    | CONSTRAINT_NAME
    | CATALOG_NAME
    | SCHEMA_NAME
    | TABLE_NAME
    | COLUMN_NAME
    | CURSOR_NAME
    ;

get_statement_diagnostics_stmt
    : GET (CURRENT | STACKED)? DIAGNOSTICS statement_information_item_list
    ;

statement_information_item_list
    : statement_information_item (',' statement_information_item)*
    ;

statement_information_item
    : (USER_VARIABLE | relation_name) '=' statement_information_item_name
    ;

statement_information_item_name
    : NUMBER
    | ROW_COUNT
    ;

databases_or_schemas
    : DATABASES
    | SCHEMAS
    ;

opt_for_grant_user
    : FOR user_host_or_current_user
    | empty
    ;

opt_storage
    : STORAGE
    | empty
    ;

columns_or_fields
    : COLUMNS
    | FIELDS
    ;

database_or_schema
    : DATABASE
    | SCHEMA
    ;

index_or_indexes_or_keys
    : INDEX
    | INDEXES
    | KEYS
    ;

from_or_in
    : FROM
    | IN
    ;

calibration_info_list
    : STRING_VALUE (',' STRING_VALUE)*
    ;

opt_show_engine
    : ENGINE relation_name
    | empty
    ;

help_stmt
    : HELP relation_name_or_string
    ;

create_tablespace_stmt
    : CREATE UNDO? TABLESPACE tablespace permanent_tablespace
    ;

permanent_tablespace
    : (ADD DATAFILE STRING_VALUE)? opt_tablespace_options
    ;

permanent_tablespace_option
    : FILE_BLOCK_SIZE opt_equal_mark INTNUM
    | ENCRYPTION opt_equal_mark STRING_VALUE
    | opt_tablespace_engine
    ;

opt_tablespace_option
    : permanent_tablespace_option
    | COMMENT opt_equal_mark STRING_VALUE
    ;

opt_tablespace_engine
    : STORAGE? ENGINE opt_equal_mark relation_name_or_string
    ;

drop_tablespace_stmt
    : DROP UNDO? TABLESPACE tablespace opt_tablespace_engine?
    ;

alter_tablespace_options
    : opt_alter_tablespace_option (','? opt_alter_tablespace_option)*
    ;

alter_tablespace_action
    : (ADD | DROP) DATAFILE STRING_VALUE opt_alter_tablespace_options
    | RENAME TO tablespace
    | SET (ACTIVE | INACTIVE)
    | alter_tablespace_options
    ;

alter_tablespace_actions
    : alter_tablespace_action (',' alter_tablespace_action)*
    ;

opt_alter_tablespace_options
    : alter_tablespace_options
    | empty
    ;

opt_alter_tablespace_option
    : ENCRYPTION opt_equal_mark STRING_VALUE
    | opt_tablespace_engine
    ;

alter_tablespace_stmt
    : ALTER UNDO? TABLESPACE tablespace alter_tablespace_actions
    ;

rotate_master_key_stmt
    : ALTER INSTANCE ROTATE INNODB MASTER KEY
    ;

permanent_tablespace_options
    : permanent_tablespace_option (','? permanent_tablespace_option)*
    ;

opt_tablespace_options
    : permanent_tablespace_options
    | empty
    ;

create_user_stmt
    : CREATE USER (IF NOT EXISTS)? user_specification_list (DEFAULT ROLE role_list)? require_specification?
      (WITH resource_option_list)?
      (PASSWORD EXPIRE (DEFAULT | NEVER | INTERVAL INTNUM DAY)? | ACCOUNT lock_spec_mysql57 | COMMENT STRING_VALUE)*
    ;

user_specification_list
    : user_specification (',' user_specification)*
    ;

user_specification
    : user_specification_with_password
    | user_specification_without_password
    ;

user_specification_without_password
    : user opt_host_name
    ;

user_specification_with_password
    : user opt_host_name IDENTIFIED (WITH relation_name_or_string)? BY PASSWORD? password
    | user opt_host_name IDENTIFIED WITH relation_name_or_string (AS password)?
    ;

require_specification
    : REQUIRE (NONE | SSL | X509 | tls_option_list)
    ;

resource_option_list
    : resource_option+
    ;

resource_option
    : (MAX_QUERIES_PER_HOUR | MAX_UPDATES_PER_HOUR | MAX_CONNECTIONS_PER_HOUR | MAX_USER_CONNECTIONS) INTNUM
    ;

tls_option_list
    : tls_option (AND? tls_option)*
    ;

tls_option
    : (CIPHER | ISSUER | SUBJECT) STRING_VALUE
    ;

user
    : STRING_VALUE
    | relation_name
    ;

// @host: the lexer reads it as one user variable token
opt_host_name
    : USER_VARIABLE
    | empty
    ;

user_host_or_current_user
    : user opt_host_name
    | CURRENT_USER ('(' ')')?
    ;

user_with_host_name
    : user opt_host_name
    ;

password
    : STRING_VALUE
    ;

drop_user_stmt
    : DROP USER (IF EXISTS)? user_list
    ;

user_list
    : user_with_host_name (',' user_with_host_name)*
    ;

create_role_stmt
    : CREATE ROLE (IF NOT EXISTS)? role_list
    ;

role_list
    : role_with_host (',' role_with_host)*
    ;

user_specification_without_password_list
    : user_specification_without_password (',' user_specification_without_password)*
    ;

drop_role_stmt
    : DROP ROLE (IF EXISTS)? role_list
    ;

role_with_host
    : role opt_host_name
    ;

role
    : STRING_VALUE
    | IDENT
    | unreserved_keyword_for_role_name
    ;

set_password_stmt
    : SET PASSWORD opt_for_user '=' (password | PASSWORD '(' password ')')
    ;

opt_for_user
    : FOR user_with_host_name
    | empty
    ;

rename_user_stmt
    : RENAME USER rename_list
    ;

rename_info
    : user_with_host_name TO user_with_host_name
    ;

rename_list
    : rename_info (',' rename_info)*
    ;

lock_user_stmt
    : ALTER USER user_list ACCOUNT lock_spec_mysql57
    ;

lock_spec_mysql57
    : LOCK
    | UNLOCK
    ;

lock_tables_stmt
    : LOCK table_or_tables lock_table_list
    ;

unlock_tables_stmt
    : UNLOCK table_or_tables
    ;

lock_table_list
    : lock_table (',' lock_table)*
    ;

lock_table
    : relation_factor (AS? relation_name)? lock_type
    ;

lock_type
    : READ LOCAL?
    | LOW_PRIORITY? WRITE
    ;

create_sequence_stmt
    : CREATE SEQUENCE (IF NOT EXISTS)? relation_factor sequence_option_list?
    ;

sequence_option_list
    : sequence_option+
    ;

sequence_option
    : INCREMENT BY simple_num
    | START WITH simple_num
    | MAXVALUE simple_num
    | NOMAXVALUE
    | MINVALUE simple_num
    | NOMINVALUE
    | CYCLE
    | NOCYCLE
    | CACHE simple_num
    | NOCACHE
    | ORDER
    | NOORDER
    ;

simple_num
    : ('+' | '-')? (INTNUM | DECIMAL_VAL)
    ;

drop_sequence_stmt
    : DROP SEQUENCE (IF EXISTS)? relation_factor
    ;

alter_sequence_stmt
    : ALTER SEQUENCE relation_factor sequence_option_list
    ;

create_dblink_stmt
    : CREATE DATABASE LINK (IF NOT EXISTS)? relation_name CONNECT TO user IDENTIFIED BY password HOST ip_port
    ;

drop_dblink_stmt
    : DROP DATABASE LINK (IF EXISTS)? relation_name
    ;

begin_stmt
    : BEGIN WORK?
    | START TRANSACTION ((WITH CONSISTENT SNAPSHOT | read_only_or_write) (',' (WITH CONSISTENT SNAPSHOT | read_only_or_write))*)?
    ;

xa_begin_stmt
    : XA (START | BEGIN) text_string (',' text_string (',' INTNUM)?)?
    ;

xa_end_stmt
    : XA END text_string (',' text_string (',' INTNUM)?)? (SUSPEND (FOR MIGRATE)?)?
    ;

xa_prepare_stmt
    : XA PREPARE text_string (',' text_string (',' INTNUM)?)?
    ;

xa_commit_stmt
    : XA COMMIT text_string (',' text_string (',' INTNUM)?)? (ONE PHASE)?
    ;

xa_rollback_stmt
    : XA ROLLBACK text_string (',' text_string (',' INTNUM)?)?
    ;

commit_stmt
    : COMMIT WORK?
    ;

rollback_stmt
    : ROLLBACK WORK?
    ;

kill_stmt
    : KILL (CONNECTION | QUERY)? expr
    ;

grant_stmt
    : GRANT grant_privileges (ON object_type? priv_level)? TO user_specification_list grant_options?
    ;

grant_privileges
    : ALL PRIVILEGES?
    | role_or_priv_list
    ;

role_or_priv_list
    : role_or_priv (',' role_or_priv)*
    ;

role_or_priv
    : (ALTER ROUTINE? | CREATE (ROUTINE | VIEW | USER | TEMPORARY TABLES)? | DELETE | DROP | INSERT | SELECT | UPDATE
      | INDEX | EXECUTE | PROCESS | RELOAD | SHUTDOWN | SUPER | FILE | GRANT OPTION | SHOW VIEW | SHOW DATABASES
      | REFERENCES | LOCK TABLES | REPLICATION (SLAVE | CLIENT) | EVENT | TRIGGER | USAGE) ('(' column_name_list ')')?
    | role_with_host
    ;

object_type
    : TABLE
    | FUNCTION
    | PROCEDURE
    ;

priv_level
    : '*' ('.' '*')?
    | relation_name '.' '*'
    | relation_name ('.' relation_name)?
    ;

grant_options
    : WITH GRANT OPTION
    | WITH ADMIN OPTION
    ;

revoke_stmt
    : REVOKE grant_privileges (ON object_type? priv_level)? FROM user_list
    | REVOKE ALL PRIVILEGES? ',' GRANT OPTION FROM user_list
    ;

prepare_stmt
    : PREPARE stmt_name FROM preparable_stmt
    ;

stmt_name
    : relation_name
    ;

preparable_stmt
    : text_string
    | USER_VARIABLE
    | select_stmt
    | insert_stmt
    | update_stmt
    | delete_stmt
    ;

variable_set_stmt
    : SET var_and_val_list
    ;

sys_var_and_val_list
    : sys_var_and_val (',' sys_var_and_val)*
    ;

var_and_val_list
    : var_and_val (',' var_and_val)*
    ;

set_expr_or_default
    : expr
    | DEFAULT
    | ON
    | ALL
    | BINARY
    ;

var_and_val
    : USER_VARIABLE to_or_eq expr
    | SYSTEM_VARIABLE to_or_eq set_expr_or_default
    | scope_or_scope_alias? sys_var_and_val
    ;

sys_var_and_val
    : var_name to_or_eq set_expr_or_default
    ;

scope_or_scope_alias
    : GLOBAL
    | SESSION
    | LOCAL
    | PERSIST
    | PERSIST_ONLY
    | global_or_session_alias
    ;

to_or_eq
    : TO
    | '='
    | ':='
    ;

set_role_stmt
    : SET ROLE set_role_clause
    | SET DEFAULT ROLE default_set_role_clause TO user_list
    ;

default_set_role_clause
    : NONE
    | ALL
    | role_list
    ;

set_role_clause
    : DEFAULT
    | NONE
    | ALL (EXCEPT role_list)?
    | role_list
    ;

execute_stmt
    : EXECUTE stmt_name (USING argument_list)?
    ;

argument_list
    : argument (',' argument)*
    ;

argument
    : USER_VARIABLE
    ;

deallocate_prepare_stmt
    : deallocate_or_drop PREPARE stmt_name
    ;

deallocate_or_drop
    : DEALLOCATE
    | DROP
    ;

truncate_table_stmt
    : TRUNCATE TABLE? relation_factor
    ;

audit_stmt
    : audit_or_noaudit audit_clause
    ;

audit_or_noaudit
    : AUDIT
    | NOAUDIT
    ;

audit_clause
    : audit_operation_clause (auditing_on_clause | auditing_by_user_clause)? op_audit_tail_clause
    ;

audit_operation_clause
    : ALL STATEMENTS?
    | audit_all_shortcut_list
    ;

audit_all_shortcut_list
    : audit_all_shortcut (',' audit_all_shortcut)*
    ;

auditing_on_clause
    : ON (DEFAULT | normal_relation_factor)
    ;

audit_user_list
    : audit_user_with_host_name (',' audit_user_with_host_name)*
    ;

audit_user_with_host_name
    : audit_user opt_host_name
    ;

audit_user
    : STRING_VALUE
    | relation_name
    ;

auditing_by_user_clause
    : BY audit_user_list
    ;

op_audit_tail_clause
    : audit_by_session_access_option? audit_whenever_option?
    ;

audit_by_session_access_option
    : BY (SESSION | ACCESS)
    ;

audit_whenever_option
    : WHENEVER NOT? SUCCESSFUL
    ;

audit_all_shortcut
    : ALTER
    | AUDIT
    | COMMENT
    | DELETE
    | EXECUTE
    | GRANT
    | INDEX
    | INSERT
    | LOCK
    | RENAME
    | SELECT
    | UPDATE
    | TABLE
    | VIEW
    | SEQUENCE
    | PROCEDURE
    | TRIGGER
    | USER
    | ROLE
    | OUTLINE
    | SESSION
    ;

rename_table_stmt
    : RENAME TABLE rename_table_actions
    ;

rename_table_actions
    : rename_table_action (',' rename_table_action)*
    ;

rename_table_action
    : relation_factor TO relation_factor
    ;

alter_table_stmt
    : ALTER EXTERNAL? TABLE relation_factor (alter_table_actions | alter_external_table_action)?
    ;

alter_external_table_action
    : REFRESH
    | ADD PARTITION '(' add_external_table_partition_actions ')' (LOCATION STRING_VALUE)?
    | DROP PARTITION LOCATION STRING_VALUE
    ;

add_external_table_partition_actions
    : add_external_table_partition_action (',' add_external_table_partition_action)*
    ;

add_external_table_partition_action
    : relation_name '=' expr_const
    ;

alter_table_actions
    : alter_table_action (',' alter_table_action)*
    ;

alter_table_action
    : ADD COLUMN? column_definition (FIRST | AFTER column_name)?
    | ADD COLUMN? '(' column_definition_list ')'
    | ADD (out_of_line_constraint | out_of_line_index)
    | DROP COLUMN? column_definition_ref (CASCADE | RESTRICT)?
    | DROP (PRIMARY KEY | key_or_index index_name | FOREIGN KEY index_name | (CHECK | CONSTRAINT) constraint_name)
    | RENAME (TO | AS)? relation_factor
    | CONVERT TO charset_key charset_name collation?
    | (ENABLE | DISABLE) KEYS
    | (DISCARD | IMPORT) TABLESPACE
    | ORDER BY column_name_list
    | (ALGORITHM | LOCK) opt_equal_mark (DEFAULT | relation_name)
    | (WITH | WITHOUT) VALIDATION
    | FORCE
    | alter_column_option
    | alter_index_option
    | alter_partition_option
    | alter_constraint_option
    | alter_column_group_action
    | alter_tablegroup_option
    | table_option_list_space_seperated
    ;

alter_constraint_option
    : ALTER (CHECK | CONSTRAINT) constraint_name check_state
    ;

alter_partition_option
    : (DROP | TRUNCATE) (PARTITION | SUBPARTITION) drop_partition_name_list
    | (ANALYZE | CHECK | OPTIMIZE | REBUILD | REPAIR | DISCARD | IMPORT) PARTITION drop_partition_name_list TABLESPACE?
    | ADD PARTITION (opt_partition_range_or_list | '(' hash_partition_list ')' | partition_num)
    | COALESCE PARTITION INTNUM
    | REORGANIZE PARTITION name_list INTO opt_partition_range_or_list
    | EXCHANGE PARTITION relation_name WITH TABLE relation_factor ((WITH | WITHOUT) VALIDATION)?
    | REMOVE PARTITIONING
    | modify_partition_info
    ;

opt_partition_range_or_list
    : opt_range_partition_list
    | opt_list_partition_list
    ;

alter_tg_partition_option
    : DROP PARTITION drop_partition_name_list
    | ADD PARTITION opt_partition_range_or_list
    | modify_tg_partition_info
    ;

drop_partition_name_list
    : name_list
    | ALL
    ;

modify_partition_info
    : hash_partition_option
    | key_partition_option
    | range_partition_option
    | list_partition_option
    ;

modify_tg_partition_info
    : tg_hash_partition_option
    | tg_key_partition_option
    | tg_range_partition_option
    | tg_list_partition_option
    ;

alter_index_option
    : ALTER key_or_index index_name (visibility_option | parallel_option)
    | RENAME key_or_index index_name TO index_name
    ;

visibility_option
    : VISIBLE
    | INVISIBLE
    ;

alter_column_group_action
    : (ADD | DROP) COLUMN GROUP '(' column_group_list ')'
    ;

alter_column_option
    : ALTER COLUMN? column_definition_ref alter_column_behavior
    | CHANGE COLUMN? column_definition_ref column_definition (FIRST | AFTER column_name)?
    | MODIFY COLUMN? column_definition (FIRST | AFTER column_name)?
    | RENAME COLUMN column_definition_ref TO column_name
    ;

alter_tablegroup_option
    : DROP TABLEGROUP
    ;

alter_column_behavior
    : SET DEFAULT signed_literal
    | DROP DEFAULT
    | SET visibility_option
    ;

flashback_stmt
    : FLASHBACK (TABLE relation_factor | database_key database_factor | TENANT relation_name)
      TO BEFORE DROP (RENAME TO relation_factor)?
    ;

purge_stmt
    : PURGE (TABLE relation_factor | database_key database_factor | TENANT relation_name | INDEX relation_name | RECYCLEBIN)
    ;

optimize_stmt
    : OPTIMIZE (NO_WRITE_TO_BINLOG | LOCAL)? TABLE table_list
    | OPTIMIZE TENANT (ALL | relation_name)
    ;

dump_memory_stmt
    : DUMP MEMORY (settp_option (',' settp_option)*)?
    ;

alter_system_stmt
    : ALTER SYSTEM BOOTSTRAP shared_storage_info? server_info_list
    | ALTER SYSTEM FLUSH cache_type CACHE namespace_expr? sql_id_or_schema_id_expr? baseline_id_expr? (TENANT opt_equal_mark tenant_name_list)? flush_scope?
    | ALTER SYSTEM (MAJOR | MINOR) FREEZE (tenant_list_tuple | ls_server_or_server_or_zone_or_tenant)?
    | ALTER SYSTEM CHECKPOINT
    | ALTER SYSTEM server_action SERVER server_list (ZONE opt_equal_mark relation_name_or_string)?
    | ALTER SYSTEM zone_action ZONE relation_name_or_string
    | ALTER SYSTEM (ADD | alter_or_change_or_modify) ZONE relation_name_or_string SET? add_or_alter_zone_options
    | ALTER SYSTEM migrate_action REPLICA ls SOURCE opt_equal_mark ip_port DESTINATION opt_equal_mark ip_port
    | ALTER SYSTEM MODIFY REPLICA ls SERVER opt_equal_mark ip_port change_actions
    | ALTER SYSTEM SWITCH REPLICA (ls_role | partition_role) ls_server_or_server_or_zone_or_tenant
    | ALTER SYSTEM SET alter_system_set_parameter_actions
    | ALTER SYSTEM SETTP alter_system_settp_actions
    | ALTER SYSTEM suspend_or_resume MERGE (TENANT opt_equal_mark tenant_name_list)?
    | ALTER SYSTEM upgrade_action UPGRADE
    | ALTER SYSTEM CANCEL cancel_task_type TASK STRING_VALUE
    | ALTER SYSTEM RELOAD (SERVER | ZONE | UNIT)
    | ALTER SYSTEM CHANGE TENANT change_tenant_name_or_tenant_id
    | ALTER SYSTEM BALANCE balance_task_type? (TENANT opt_equal_mark tenant_name_list)?
    | ALTER SYSTEM (BACKUP | ARCHIVELOG) (TENANT opt_equal_mark backup_tenant_name_list)? opt_path_info opt_storage_use_for
    | ALTER SYSTEM (ADD | DROP) RESTORE SOURCE STRING_VALUE opt_scope_type
    | ALTER SYSTEM (ENABLE | DISABLE) SQL THROTTLE (FOR PRIORITY '<=' INTNUM)? opt_sql_throttle_using_cond
    | ALTER SYSTEM (LOAD | FLUSH) PLAN BASELINE (FOR sql_id_expr)? (baseline_id_expr | baseline_asgn_factor)?
    | ALTER SYSTEM DROP cache_name CACHE file_id? policy_name? partition_id_desc?
    | ALTER SYSTEM KILL SESSION INTNUM
    | ALTER SYSTEM SET_TP (cluster_role | tenant_list_tuple)
    ;

opt_sql_throttle_using_cond
    : USING sql_throttle_one_or_more_metrics
    | empty
    ;

sql_throttle_one_or_more_metrics
    : sql_throttle_metric (',' sql_throttle_metric)*
    ;

sql_throttle_metric
    : relation_name '=' number_literal
    ;

change_tenant_name_or_tenant_id
    : relation_name
    | INTNUM
    ;

cache_type
    : ALL
    | relation_name
    ;

balance_task_type
    : AUTO
    | MANUAL
    | ALL
    ;

tenant_list_tuple
    : TENANT opt_equal_mark tenant_name_list
    ;

tenant_name_list
    : tenant_name (',' tenant_name)*
    ;

backup_tenant_name_list
    : tenant_name (',' tenant_name)*
    ;

flush_scope
    : GLOBAL
    | LOCAL
    ;

server_info_list
    : server_info (',' server_info)*
    ;

server_info
    : zone_desc SERVER opt_equal_mark ip_port
    ;

shared_storage_info
    : STRING_VALUE
    ;

server_action
    : ADD
    | DELETE
    | CANCEL DELETE
    | START
    | STOP
    | FORCE STOP
    | ISOLATE
    ;

server_list
    : ip_port (',' ip_port)*
    ;

zone_action
    : DELETE
    | START
    | STOP
    | FORCE STOP
    | ISOLATE
    ;

// "host:port"
ip_port
    : STRING_VALUE
    ;

zone_desc
    : ZONE opt_equal_mark relation_name_or_string
    ;

policy_name
    : relation_name_or_string
    ;

server_or_zone
    : SERVER opt_equal_mark ip_port
    | zone_desc
    ;

add_or_alter_zone_option
    : relation_name opt_equal_mark relation_name_or_string
    ;

add_or_alter_zone_options
    : add_or_alter_zone_option (',' add_or_alter_zone_option)*
    ;

alter_or_change_or_modify
    : ALTER
    | CHANGE
    | MODIFY
    ;

opt_path_info
    : PATH opt_equal_mark STRING_VALUE
    | empty
    ;

opt_storage_use_for
    : USE FOR relation_name_or_string
    | empty
    ;

opt_scope_type
    : SCOPE opt_equal_mark relation_name
    | empty
    ;

partition_id_desc
    : PARTITION opt_equal_mark INTNUM
    ;

ls
    : LS opt_equal_mark INTNUM
    ;

ls_server_or_server_or_zone_or_tenant
    : ls SERVER opt_equal_mark ip_port (TENANT opt_equal_mark tenant_name)?
    | server_or_zone (TENANT opt_equal_mark tenant_name)?
    | TENANT opt_equal_mark tenant_name
    ;

migrate_action
    : MOVE
    | COPY
    ;

change_actions
    : change_action+
    ;

change_action
    : replica_type
    | memstore_percent
    ;

replica_type
    : REPLICA_TYPE opt_equal_mark STRING_VALUE
    ;

memstore_percent
    : MEMSTORE_PERCENT opt_equal_mark INTNUM
    ;

suspend_or_resume
    : SUSPEND
    | RESUME
    ;

baseline_id_expr
    : BASELINE_ID opt_equal_mark INTNUM
    ;

sql_id_expr
    : SQL_ID opt_equal_mark STRING_VALUE
    ;

sql_id_or_schema_id_expr
    : sql_id_expr
    | SCHEMA_ID opt_equal_mark INTNUM
    ;

namespace_expr
    : NAMESPACE opt_equal_mark relation_name_or_string
    ;

baseline_asgn_factor
    : column_name '=' literal
    ;

tenant_name
    : relation_name
    ;

cache_name
    : relation_name_or_string
    ;

file_id
    : FILE_ID opt_equal_mark INTNUM
    ;

cancel_task_type
    : relation_name
    | empty
    ;

alter_system_set_parameter_actions
    : alter_system_set_parameter_action (',' alter_system_set_parameter_action)*
    ;

alter_system_set_parameter_action
    : relation_name '=' conf_const (COMMENT STRING_VALUE)? server_or_zone? (TENANT opt_equal_mark tenant_name)?
    ;

alter_system_settp_actions
    : settp_option (','? settp_option)*
    ;

settp_option
    : relation_name opt_equal_mark conf_const
    ;

cluster_role
    : PRIMARY
    | STANDBY
    ;

partition_role
    : LEADER
    | FOLLOWER
    ;

ls_role
    : LEADER
    | FOLLOWER
    ;

upgrade_action
    : BEGIN
    | END
    ;

mock_stmt
    : MOCK relation_name
    ;

plugin_name
    : relation_name
    ;

install_plugin_stmt
    : INSTALL PLUGIN plugin_name SONAME STRING_VALUE
    ;

uninstall_plugin_stmt
    : UNINSTALL PLUGIN plugin_name
    ;

flush_stmt
    : FLUSH (NO_WRITE_TO_BINLOG | LOCAL)? flush_options
    ;

flush_options
    : table_or_tables table_list? (WITH READ LOCK | FOR EXPORT)?
    | flush_options_list
    ;

flush_options_list
    : flush_option (',' flush_option)*
    ;

flush_option
    : (BINARY | ENGINE | ERROR | GENERAL | RELAY | SLOW)? LOGS
    | HOSTS
    | PRIVILEGES
    | OPTIMIZER_COSTS
    | STATUS
    | USER_RESOURCES
    ;

handler_stmt
    : HANDLER relation_factor OPEN (AS? relation_name)?
    | HANDLER relation_name handler_read_or_scan (WHERE expr)? limit_clause?
    | HANDLER relation_name CLOSE
    ;

handler_read_or_scan
    : READ handler_scan_function
    | READ relation_name handler_rkey_function
    | READ relation_name handler_rkey_mode '(' expr_list ')'
    ;

handler_scan_function
    : FIRST
    | NEXT
    ;

handler_rkey_function
    : FIRST
    | NEXT
    | PREV
    | LAST
    ;

handler_rkey_mode
    : '='
    | '<='
    | '>='
    | '<'
    | '>'
    ;

show_plugin_stmt
    : SHOW PLUGINS
    ;

create_server_stmt
    : CREATE SERVER relation_name FOREIGN DATA WRAPPER relation_name_or_string OPTIONS '(' server_options_list ')'
    ;

server_options_list
    : server_option (',' server_option)*
    ;

server_option
    : (HOST | DATABASE | USER | PASSWORD | SOCKET | OWNER) STRING_VALUE
    | PORT INTNUM
    ;

alter_server_stmt
    : ALTER SERVER relation_name OPTIONS '(' server_options_list ')'
    ;

drop_server_stmt
    : DROP SERVER (IF EXISTS)? relation_name
    ;

create_logfile_group_stmt
    : CREATE LOGFILE GROUP relation_name add_log_file logfile_group_info
    ;

logfile_group_info
    : logfile_group_option_list?
    ;

add_log_file
    : ADD (lg_undofile | lg_redofile)
    ;

lg_undofile
    : UNDOFILE STRING_VALUE
    ;

lg_redofile
    : REDOFILE STRING_VALUE
    ;

logfile_group_option_list
    : logfile_group_options
    ;

logfile_group_options
    : logfile_group_option (','? logfile_group_option)*
    ;

logfile_group_option
    : opt_ts_initial_size
    | opt_ts_undo_buffer_size
    | opt_ts_redo_buffer_size
    | opt_ts_nodegroup
    | ts_wait
    | opt_ts_comment
    | opt_ts_engine
    ;

opt_ts_initial_size
    : INITIAL_SIZE opt_equal_mark file_size_const
    ;

opt_ts_undo_buffer_size
    : UNDO_BUFFER_SIZE opt_equal_mark file_size_const
    ;

opt_ts_redo_buffer_size
    : REDO_BUFFER_SIZE opt_equal_mark file_size_const
    ;

opt_ts_nodegroup
    : NODEGROUP opt_equal_mark INTNUM
    ;

opt_ts_comment
    : COMMENT opt_equal_mark STRING_VALUE
    ;

alter_logfile_group_stmt
    : ALTER LOGFILE GROUP relation_name alter_logfile_group_info
    ;

alter_logfile_group_info
    : ADD lg_undofile alter_logfile_group_option_list?
    ;

alter_logfile_group_option_list
    : alter_logfile_group_options
    ;

alter_logfile_group_options
    : alter_logfile_group_option (','? alter_logfile_group_option)*
    ;

alter_logfile_group_option
    : opt_ts_initial_size
    | opt_ts_engine
    | ts_wait
    ;

drop_logfile_group_stmt
    : DROP LOGFILE GROUP relation_name drop_ts_options_list?
    ;

drop_ts_options_list
    : drop_ts_options
    ;

drop_ts_options
    : drop_ts_option (','? drop_ts_option)*
    ;

drop_ts_option
    : opt_ts_engine
    | ts_wait
    ;

ts_wait
    : WAIT
    | NO_WAIT
    ;

opt_ts_engine
    : STORAGE? ENGINE opt_equal_mark relation_name_or_string
    ;

method_opt
    : FOR method_list
    ;

method_list
    : method (','? method)*
    ;

method
    : for_all
    | for_columns
    ;

set_names_stmt
    : SET NAMES charset_name_or_default collation?
    ;

set_charset_stmt
    : SET charset_key charset_name_or_default
    ;

set_transaction_stmt
    : SET (GLOBAL | SESSION | LOCAL)? TRANSACTION transaction_characteristics
    ;

transaction_characteristics
    : transaction_access_mode (',' ISOLATION LEVEL isolation_level)?
    | ISOLATION LEVEL isolation_level (',' transaction_access_mode)?
    ;

transaction_access_mode
    : READ ONLY
    | READ WRITE
    ;

isolation_level
    : READ UNCOMMITTED
    | READ COMMITTED
    | REPEATABLE READ
    | SERIALIZABLE
    ;

opt_encrypt_key
    : ENCRYPTION opt_equal_mark STRING_VALUE
    | empty
    ;

create_savepoint_stmt
    : SAVEPOINT relation_name
    ;

rollback_savepoint_stmt
    : ROLLBACK WORK? TO SAVEPOINT? relation_name
    ;

release_savepoint_stmt
    : RELEASE SAVEPOINT relation_name
    ;

alter_cluster_stmt
    : ALTER CLUSTER cluster_define cluster_action?
    ;

cluster_define
    : cluster_name (CLUSTER_ID opt_equal_mark INTNUM)?
    ;

cluster_option_list
    : cluster_option (',' cluster_option)*
    ;

cluster_option
    : relation_name opt_equal_mark conf_const
    ;

cluster_action
    : ADD
    | REMOVE
    | ENABLE
    | DISABLE
    | SET cluster_option_list
    ;

switchover_cluster_stmt
    : SWITCHOVER CLUSTER commit_switchover_clause
    ;

commit_switchover_clause
    : COMMIT? TO cluster_role
    ;

protection_mode_stmt
    : SET PROTECTION MODE opt_equal_mark protection_mode_option
    ;

protection_mode_option
    : MAXIMIZE (PROTECTION | PERFORMANCE | AVAILABILITY)
    ;

cluster_name
    : relation_name
    ;

disconnect_cluster_stmt
    : DISCONNECT CLUSTER cluster_name
    ;

var_name
    : relation_name
    ;

new_or_old
    : NEW
    | OLD
    ;

new_or_old_column_ref
    : new_or_old '.' column_name
    ;
column_name
    : IDENT
    | unreserved_keyword
    ;

relation_name
    : IDENT
    | unreserved_keyword
    ;

// names of built-in functions include some reserved words
function_name
    : IDENT
    | unreserved_keyword
    | IF
    | LEFT
    | RIGHT
    | REPLACE
    | INSERT
    | REPEAT
    | DATABASE
    | SCHEMA
    | MOD
    | CHAR
    | CURRENT_USER
    | CHARACTER
    ;

column_label
    : IDENT
    | unreserved_keyword
    ;

date_unit
    : MICROSECOND
    | SECOND
    | MINUTE
    | HOUR
    | DAY
    | WEEK
    | MONTH
    | QUARTER
    | YEAR
    | SECOND_MICROSECOND
    | MINUTE_MICROSECOND
    | MINUTE_SECOND
    | HOUR_MICROSECOND
    | HOUR_SECOND
    | HOUR_MINUTE
    | DAY_MICROSECOND
    | DAY_SECOND
    | DAY_MINUTE
    | DAY_HOUR
    | YEAR_MONTH
    ;

service_name_stmt
    : ALTER SYSTEM service_op SERVICE relation_name_or_string (TENANT opt_equal_mark tenant_name)?
    ;

service_op
    : CREATE
    | DELETE
    | START
    | STOP
    ;

json_table_expr
    : JSON_TABLE '(' expr ',' literal mock_jt_on_error_on_empty COLUMNS '(' jt_column_list ')' ')'
    ;

// stands for the ON EMPTY / ON ERROR clauses that JSON_TABLE takes per column only
mock_jt_on_error_on_empty
    : empty
    ;

jt_column_list
    : json_table_column_def (',' json_table_column_def)*
    ;

json_table_column_def
    : json_table_ordinality_column_def
    | json_table_exists_column_def
    | json_table_value_column_def
    | json_table_nested_column_def
    ;

json_table_ordinality_column_def
    : column_name FOR ORDINALITY
    ;

json_table_exists_column_def
    : column_name data_type EXISTS PATH literal
    ;

json_table_value_column_def
    : column_name data_type PATH literal opt_value_on_empty_or_error_or_mismatch
    ;

json_table_nested_column_def
    : NESTED PATH? literal COLUMNS '(' jt_column_list ')'
    ;

opt_value_on_empty_or_error_or_mismatch
    : opt_on_empty_or_error opt_on_mismatch
    ;

opt_on_mismatch
    : (NULL | ERROR | IGNORE) ON MISMATCH
    | empty
    ;

vec_index_params
    : vec_index_param (',' vec_index_param)*
    ;

vec_index_param
    : relation_name '=' vec_index_param_value
    ;

vec_index_param_value
    : relation_name
    | INTNUM
    | DECIMAL_VAL
    ;

json_query_expr
    : JSON_QUERY '(' expr ',' expr (RETURNING cast_data_type)? json_query_opt ')'
    ;

json_query_opt
    : PRETTY? ASCII? scalars_opt? wrapper_opts? json_query_on_opt
    ;

scalars_opt
    : (ALLOW | DISALLOW) SCALARS
    ;

wrapper_opts
    : WITHOUT ARRAY? WRAPPER
    | WITH (CONDITIONAL | UNCONDITIONAL)? ARRAY? WRAPPER
    ;

json_query_on_opt
    : on_empty_query? on_error_query? on_mismatch_query?
    ;

opt_response_query
    : ERROR
    | NULL
    | EMPTY (ARRAY | OBJECT)?
    ;

on_mismatch_query
    : opt_response_query ON MISMATCH
    ;

on_error_query
    : opt_response_query ON ERROR
    ;

on_empty_query
    : opt_response_query ON EMPTY
    ;

json_value_expr
    : JSON_VALUE '(' expr ',' expr json_value_opt ')'
    ;

json_value_opt
    : (RETURNING cast_data_type)? TRUNCATE? ASCII? json_value_on_opt
    ;

json_value_on_opt
    : opt_on_empty_or_error opt_on_mismatch
    ;

opt_on_empty_or_error
    : on_empty on_error?
    | on_error
    | empty
    ;

on_empty
    : json_on_response ON EMPTY
    ;

on_error
    : json_on_response ON ERROR
    ;

json_on_response
    : ERROR
    | NULL
    | DEFAULT signed_literal
    ;

opt_skip_index_type_list
    : skip_index_type (',' skip_index_type)*
    | empty
    ;

skip_index_type
    : MIN_MAX
    | SUM
    ;

lob_chunk_size
    : CHUNK conf_const
    ;

lob_storage_parameter
    : lob_chunk_size
    ;

lob_storage_parameters
    : lob_storage_parameter (','? lob_storage_parameter)*
    ;

lob_storage_clause
    : LOB '(' column_name_list ')' STORE AS '(' lob_storage_parameters ')'
    ;

// keywords that may stand where a name goes; the node holds the keyword token
unreserved_keyword
    : unreserved_keyword_normal
    | unreserved_keyword_special
    | unreserved_keyword_extra
    | unreserved_keyword_ambiguous_roles
    ;

// the same less the privilege-like words, which a role name cannot be unquoted
unreserved_keyword_for_role_name
    : unreserved_keyword_normal
    | unreserved_keyword_special
    | unreserved_keyword_extra
    ;

// non-reserved MySQL keywords
unreserved_keyword_normal
    : ACCOUNT | ACTION | ACTIVE | ADMIN | AFTER | AGGREGATE | ALGORITHM | ALWAYS
    | ANY | ARRAY | ASCII | AUTO | AUTO_INCREMENT | BEGIN | BIT | BLOCK
    | BOOL | BOOLEAN | BTREE | BUCKETS | BUFFER_SIZE | CACHE | CASCADED | CATALOG_NAME
    | CHANGED | CHARSET | CHECKPOINT | CIPHER | CLASS_ORIGIN | CLIENT | CLOSE | COALESCE
    | COLLATION | COLUMNS | COLUMN_FORMAT | COLUMN_NAME | COMMENT | COMMIT | COMMITTED | COMPACT
    | COMPRESSED | COMPRESSION | CONCURRENT | CONNECTION | CONSISTENT | CONSTRAINT_CATALOG | CONSTRAINT_NAME | CONSTRAINT_SCHEMA
    | CURRENT | CURSOR_NAME | CYCLE | DATA | DATAFILE | DATETIME | DAY | DEALLOCATE
    | DEFINER | DIAGNOSTICS | DIRECTORY | DISABLE | DISCARD | DISCONNECT | DISK | DUMPFILE
    | DUPLICATE | DYNAMIC | ENABLE | ENCRYPTION | END | ENFORCED | ENGINE | ENGINES
    | ENUM | ERROR | ERRORS | ESCAPE | EVENTS | EXCHANGE | EXECUTE | EXPIRE
    | EXPORT | EXTENDED | EXTERNAL | FAST | FIELDS | FILE_BLOCK_SIZE | FIRST | FIXED
    | FLUSH | FOLLOWING | FORMAT | GENERAL | GEOMETRY | GEOMETRYCOLLECTION | GLOBAL | GRANTS
    | HANDLER | HASH | HELP | HISTOGRAM | HOST | HOSTS | HOUR | IDENTIFIED
    | IMPORT | INACTIVE | INCREMENT | INDEXES | INITIAL_SIZE | INNODB | INSERT_METHOD | INSTALL
    | INSTANCE | INVISIBLE | INVOKER | ISOLATION | ISSUER | JSON | KEY_BLOCK_SIZE | LAST
    | LESS | LEVEL | LINESTRING | LIST | LOCAL | LOCATION | LOCKED | LOG
    | LOGFILE | LOGS | MASTER | MAX_CONNECTIONS_PER_HOUR | MAX_FILE_SIZE | MAX_QUERIES_PER_HOUR | MAX_ROWS | MAX_UPDATES_PER_HOUR
    | MAX_USER_CONNECTIONS | MEDIUM | MEMBER | MEMORY | MERGE | MESSAGE_TEXT | MICROSECOND | MIGRATE
    | MINUTE | MINVALUE | MIN_ROWS | MODE | MODIFY | MONTH | MULTILINESTRING | MULTIPOINT
    | MULTIPOLYGON | MUTEX | MYSQL_ERRNO | NAMES | NATIONAL | NCHAR | NESTED | NEW
    | NEXT | NO | NODEGROUP | NOWAIT | NULLS | NUMBER | NVARCHAR | OBJECT
    | OFFSET | OLD | ONE | ONLY | OPEN | OPTIONS | ORDINALITY | OWNER
    | PARAMETERS | PARSER | PARTIAL | PARTITIONING | PARTITIONS | PASSWORD | PATH | PERFORMANCE
    | PERSIST | PERSIST_ONLY | PHASE | PLUGIN | PLUGINS | POINT | POLYGON | PORT
    | PRECEDING | PREPARE | PREV | PRIORITY | PRIVILEGES | PROCESSLIST | PROPERTIES | QUARTER
    | QUERY | QUICK | REBUILD | REDOFILE | REDO_BUFFER_SIZE | REDUNDANT | RELAY | REMOVE
    | REORGANIZE | REPAIR | REPEATABLE | RESPECT | RESUME | RETURNED_SQLSTATE | RETURNING | RETURNS
    | REVERSE | ROLE | ROLLBACK | ROLLUP | ROTATE | ROUTINE | ROW_COUNT | ROW_FORMAT
    | SAVEPOINT | SCHEMA_NAME | SECOND | SECURITY | SERIAL | SERIALIZABLE | SERVER | SESSION
    | SHARE | SHUTDOWN | SIGNED | SIMPLE | SINGLE | SKIP_ | SLAVE | SLOW
    | SNAPSHOT | SOCKET | SOME | SONAME | SOUNDS | SOURCE | SQL_BUFFER_RESULT | SQL_CACHE
    | SQL_NO_CACHE | SRID | STACKED | START | STATEMENT | STATUS | STOP | STORAGE
    | STRING | SUBCLASS_ORIGIN | SUBJECT | SUBPARTITION | SUBPARTITIONS | SUSPEND | TABLES | TABLESPACE
    | TABLE_NAME | TEMPLATE | TEMPORARY | TEMPTABLE | TEXT | THAN | TRANSACTION | TRIGGERS
    | TRUNCATE | UNBOUNDED | UNCOMMITTED | UNDEFINED | UNDOFILE | UNDO_BUFFER_SIZE | UNINSTALL | UNKNOWN
    | UNTIL | UPGRADE | USER | USER_RESOURCES | VALIDATION | VALUE | VARIABLES | VIEW
    | VISIBLE | WAIT | WARNINGS | WEEK | WITHOUT | WORK | X509 | XA
    | YEAR
    ;

// non-reserved keywords that also open a function or literal of their own syntax
unreserved_keyword_special
    : ADDDATE | AVG | BIT_AND | BIT_OR | BIT_XOR | CAST | COUNT | CURDATE
    | CURTIME | DATE | DATE_ADD | DATE_SUB | EXTRACT | GET_FORMAT | GROUP_CONCAT | JSON_QUERY
    | JSON_VALUE | MAX | MIN | NOW | POSITION | STD | STDDEV | STDDEV_POP
    | STDDEV_SAMP | SUBDATE | SUBSTR | SUBSTRING | SUM | SYSDATE | TIME | TIMESTAMP
    | TIMESTAMPADD | TIMESTAMPDIFF | TRIM | VARIANCE | VAR_POP | VAR_SAMP | VECTOR_DISTANCE | WEIGHT_STRING
    ;

// keywords of this dialect that MySQL does not have
unreserved_keyword_extra
    : ACCESS | ALLOW | APPEND | APPROX | APPROXIMATE | ARCHIVELOG | ASYNCHRONOUS | AUDIT
    | AVAILABILITY | BACKUP | BALANCE | BASE | BASELINE | BASELINE_ID | BOOTSTRAP | BROADCAST
    | CANCEL | CHUNK | CLUSTER | CLUSTER_ID | COMPLETE | COMPUTATION | COMPUTE | CONDITIONAL
    | CONNECT | COPY | COSINE | DEMAND | DESTINATION | DISABLE_PARALLEL_DML | DISALLOW | DOT
    | DUMP | ENABLE_PARALLEL_DML | ESTIMATE | EUCLIDEAN | EXCLUDING | FILE_ID | FLASHBACK | FOLLOWER
    | FREEZE | FROZEN | FROZEN_VERSION | HEAP | IMMEDIATE | INCLUDING | INCR | INDEXED
    | INDEX_SS | ISOLATE | LEADER | LINK | LOB | LOCALITY | LOG_LEVEL | LOG_RESTORE_SOURCE
    | LS | MAJOR | MANHATTAN | MANUAL | MATERIALIZED | MAXIMIZE | MAX_CONCURRENT | MEMSTORE_PERCENT
    | MINOR | MIN_MAX | MISMATCH | MOCK | MONITOR | MOVE | NAMESPACE | NEVER
    | NOAUDIT | NOCACHE | NOCYCLE | NOMAXVALUE | NOMINVALUE | NOORDER | NOPARALLEL | NO_EXPAND
    | NO_INDEX | NO_MERGE | NO_PARALLEL | NO_PLACE_GROUP_BY | NO_QUERY_TRANSFORMATION | NO_REWRITE | NO_UNNEST | NO_USE_BNL
    | NO_USE_COLUMN_TABLE | NO_USE_DAS | NO_USE_HASH | NO_USE_HASH_AGGREGATION | NO_USE_JIT | NO_USE_MERGE | NO_USE_NL | NO_WAIT
    | OPT_PARAM | ORDERED | ORGANIZATION | OUTLINE | PARALLEL | PERCENT | PLACE_GROUP_BY | PLAN
    | POOL | PQ_DISTRIBUTE | PRETTY | PRIMARY_ZONE | PROTECTION | QB_NAME | QUERY_TIMEOUT | RANDOM
    | READ_CONSISTENCY | RECOVER | RECYCLEBIN | REFRESH | REPLICA | REPLICA_TYPE | RESOURCE_POOL_LIST | RESTORE
    | REWRITE | ROARINGBITMAP | ROWID | SAMPLE | SCALARS | SCHEMA_ID | SCOPE | SEED
    | SEQUENCE | SERVICE | SETTP | SET_TP | SHARDING | SIZE | SKEWONLY | SQL_ID
    | STANDBY | STAT | STATEMENTS | STATISTICS | STORE | STRONG | SUCCESSFUL | SWITCH
    | SWITCHOVER | SYNCHRONOUS | TABLEGROUP | TABLEGROUPS | TABLET_ID | TASK | TENANT | TENANTS
    | THROTTLE | TOPK | TRACE_LOG | TRACING | TRANSFER | TRANS_PARAM | TTL | UNCONDITIONAL
    | UNIT | UNIT_NUM | UNLIMITED | UNNEST | USE_BNL | USE_COLUMN_TABLE | USE_CONCAT | USE_DAS
    | USE_HASH | USE_HASH_AGGREGATION | USE_JIT | USE_MERGE | USE_NL | USE_PLAN_CACHE | VECTOR | WEAK
    | WHENEVER | WRAPPER | ZONE | ZONE_LIST
    ;

// privilege and object words, names everywhere but for roles
unreserved_keyword_ambiguous_roles
    : EVENT | FILE | NONE | PROCESS | RELOAD | REPLICATION | RESOURCE | SUPER
    ;

// reserved words, allowed after a qualifier dot (db.table)
mysql_reserved_keyword
    : ADD | ALL | ALTER | ANALYZE | AND | AS | ASC | BEFORE
    | BETWEEN | BIGINT | BINARY | BLOB | BOTH | BY | CASCADE | CASE
    | CHANGE | CHAR | CHARACTER | CHECK | COLLATE | COLUMN | CONDITION | CONSTRAINT
    | CONVERT | CREATE | CROSS | CUME_DIST | CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | CURRENT_USER
    | DATABASE | DATABASES | DAY_HOUR | DAY_MICROSECOND | DAY_MINUTE | DAY_SECOND | DEC | DECIMAL
    | DEFAULT | DELAYED | DELETE | DENSE_RANK | DESC | DESCRIBE | DISTINCT | DIV
    | DOUBLE | DROP | DUAL | EACH | ELSE | EMPTY | ENCLOSED | ESCAPED
    | EXCEPT | EXISTS | EXPLAIN | FALSE | FIRST_VALUE | FLOAT | FOR | FORCE
    | FOREIGN | FROM | FULL | FULLTEXT | FUNCTION | GENERATED | GET | GRANT
    | GROUP | HAVING | HIGH_PRIORITY | HOUR_MICROSECOND | HOUR_MINUTE | HOUR_SECOND | IF | IGNORE
    | IN | INDEX | INFILE | INNER | INSERT | INT | INTEGER | INTERSECT
    | INTERVAL | INTO | IS | JOIN | JSON_TABLE | KEY | KEYS | KILL
    | LAG | LAST_VALUE | LATERAL | LEAD | LEADING | LEFT | LIKE | LIMIT
    | LINEAR | LINES | LOAD | LOCALTIME | LOCALTIMESTAMP | LOCK | LONGBLOB | LONGTEXT
    | LOW_PRIORITY | MATCH | MAXVALUE | MEDIUMBLOB | MEDIUMINT | MEDIUMTEXT | MINUS | MINUTE_MICROSECOND
    | MINUTE_SECOND | MOD | NATURAL | NOT | NO_WRITE_TO_BINLOG | NTH_VALUE | NTILE | NULL
    | NUMERIC | OF | ON | OPTIMIZE | OPTIMIZER_COSTS | OPTION | OPTIONALLY | OR
    | ORDER | OUTER | OUTFILE | OVER | PARTITION | PERCENT_RANK | PRECISION | PRIMARY
    | PROCEDURE | PURGE | RANGE | RANK | READ | REAL | RECURSIVE | REFERENCES
    | REGEXP | RELEASE | RENAME | REPEAT | REPLACE | REQUIRE | RESTRICT | REVOKE
    | RIGHT | RLIKE | ROW | ROWS | ROW_NUMBER | SCHEMA | SCHEMAS | SECOND_MICROSECOND
    | SELECT | SEPARATOR | SET | SHOW | SMALLINT | SPATIAL | SQL | SQL_BIG_RESULT
    | SQL_CALC_FOUND_ROWS | SQL_SMALL_RESULT | SSL | STARTING | STORED | STRAIGHT_JOIN | SYSTEM | TABLE
    | TERMINATED | THEN | TINYBLOB | TINYINT | TINYTEXT | TO | TRAILING | TRIGGER
    | TRUE | UNDO | UNION | UNIQUE | UNLOCK | UNSIGNED | UPDATE | USAGE
    | USE | USING | UTC_DATE | UTC_TIME | UTC_TIMESTAMP | VALUES | VARBINARY | VARCHAR
    | VARYING | VIRTUAL | WHEN | WHERE | WINDOW | WITH | WRITE | XOR
    | YEAR_MONTH | ZEROFILL
    ;

empty
    :
    ;

// entry point for a lone expression
forward_expr
    : expr EOF
    ;

// entry point for exactly one statement
forward_sql_stmt
    : stmt EOF
    ;
