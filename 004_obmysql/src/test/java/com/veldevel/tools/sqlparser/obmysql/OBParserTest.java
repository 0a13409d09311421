/*
 * Runs the generated OBLexer and OBParser on MySQL-mode SQL and checks the trees through Recorder,
 * a visitor that logs statement kinds and the name of every rule node it passes. parser builds a
 * parser whose syntax errors go into the errors list. script parses and records a whole script.
 * expr parses one expression, asserts that no error was reported and returns the rendered shape.
 * Most tests first assert an empty errors list, then the statement kinds in source order, then how
 * often chosen rules occur, so a renamed, merged or added rule shows up as a name or count
 * mismatch.
 */
package com.veldevel.tools.sqlparser.obmysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.junit.jupiter.api.Test;

class OBParserTest {

    /**
     * Goes through the generated base visitor, so every node reaches it through the hand-written
     * interface. Records each statement kind and each rule visited, and renders a subtree with
     * its single-child layers dropped: a OR b AND c gives (a OR (b AND c)).
     */
    static class Recorder extends OBParserBaseVisitor<String> {
        /**
         * Rule name of each stmt's first child, in visit order, which for a script is source
         * order.
         */
        final List<String> statements = new ArrayList<>();
        /**
         * Name of every rule node reached through visitChildren. Duplicates are kept so that count
         * can tally them.
         */
        final List<String> rules = new ArrayList<>();

        @Override
        public String visitStmt(OBParser.StmtContext ctx) {
            // Recorded before super.visitStmt descends. super ends in visitChildren, so stmt
            // itself is also logged in rules.
            statements.add(firstChildRule(ctx));
            return super.visitStmt(ctx);
        }

        @Override
        public String visitChildren(RuleNode node) {
            // Every rule node arrives here, because the base visitor's visitX methods default to
            // visitChildren. That is why rules covers the whole tree and not just overridden
            // rules.
            rules.add(OBParser.ruleNames[node.getRuleContext().getRuleIndex()]);
            // A single-child node adds no layer to the text. A literal under a chain of expression
            // rules therefore renders as its bare text, and only real branching shows as
            // parentheses.
            if (node.getChildCount() == 1) {
                return node.getChild(0).accept(this);
            }
            // Several children are joined with spaces in one pair of parentheses, so a + b renders
            // as (a + b). Literal parentheses in the SQL are terminals of their own, which gives
            // the doubled (( ... )) in the IN, ANY and EXISTS shapes.
            StringJoiner joined = new StringJoiner(" ", "(", ")");
            for (int i = 0; i < node.getChildCount(); i++) {
                joined.add(node.getChild(i).accept(this));
            }
            return joined.toString();
        }

        @Override
        public String visitTerminal(TerminalNode node) {
            // Terminal text is returned as written in the input, so keywords keep their original
            // case.
            return node.getText();
        }

        int count(String rule) {
            return Collections.frequency(rules, rule);
        }
    }

    /**
     * Assumes the first child is a rule node. A terminal there throws ClassCastException.
     */
    private static String firstChildRule(ParserRuleContext ctx) {
        return OBParser.ruleNames[((ParserRuleContext) ctx.getChild(0)).getRuleIndex()];
    }

    /**
     * Filled by the listener of every parser this instance builds. JUnit creates a new instance
     * per test method by default, so each test starts with it empty.
     */
    private final List<String> errors = new ArrayList<>();

    private OBParser parser(String sql) {
        OBParser parser = new OBParser(new CommonTokenStream(new OBLexer(CharStreams.fromString(sql))));
        // Removing the default console listener means errors reach only this list.
        parser.removeErrorListeners();
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> r, Object symbol, int line, int col, String msg, RecognitionException e) {
                // line counts from 1 and col from 0 within the line, as the error-position test
                // expects.
                errors.add(line + ":" + col + " " + msg);
            }
        });
        return parser;
    }

    private Recorder script(String sql) {
        Recorder recorder = new Recorder();
        // Errors are not checked here; each test asserts the errors list itself.
        recorder.visit(parser(sql).sql_stmt());
        return recorder;
    }

    private String expr(String sql) {
        // Only the expr child of forward_expr is visited, so whatever else forward_expr matches is
        // left out of the shape.
        String shape = new Recorder().visit(parser(sql).forward_expr().expr());
        assertEquals(List.of(), errors);
        return shape;
    }

    @Test
    void scriptStatementsArriveInSourceOrder() {
        Recorder r = script("WITH recent AS (SELECT id, total FROM orders WHERE total > 10)\n"
                + "SELECT /*+ LEADING(o c) USE_HASH(c) */ c.name, SUM(o.total) OVER (PARTITION BY c.id ORDER BY o.id) AS running\n"
                + "  FROM customers c JOIN recent o ON o.id = c.id LEFT JOIN regions r ON r.id = c.region_id\n"
                + " WHERE c.id IN (SELECT id FROM vip) AND EXISTS (SELECT 1 FROM flags f WHERE f.id = c.id);\n"
                + "SELECT id FROM a UNION SELECT id FROM b UNION ALL SELECT id FROM c ORDER BY id LIMIT 5;\n"
                + "INSERT INTO t VALUES (1, 'x');\n"
                + "show tables");
        assertEquals(List.of(), errors);
        // show tables has no trailing semicolon and still counts as the fourth statement.
        assertEquals(List.of("select_stmt", "select_stmt", "insert_stmt", "show_stmt"), r.statements);
        assertEquals(2, r.count("joined_table"), "three joined tables nest as two joins");
        assertEquals(2, r.count("select_clause_set"), "two set operators nest as two nodes");
        // LEADING and USE_HASH in the one hint comment give one hint_option each.
        assertEquals(2, r.count("hint_option"));
        assertEquals(1, r.count("window_function"));
        assertEquals(1, r.count("common_table_expr"));
    }

    @Test
    void syntaxErrorIsReportedAndParsingGoesOn() {
        // The middle two statements are broken and the last has no semicolon.
        Recorder r = script("SELECT 1;\nSELECT a FROM WHERE b = 1;\nCREATE TABLE t (a INT,, b INT);\nSELECT 2");
        assertEquals(2, errors.size(), errors.toString());
        // In SELECT a FROM WHERE, WHERE starts at character 14 counting from 0, where a table name
        // was expected.
        assertTrue(errors.get(0).startsWith("2:14 "), errors.get(0));
        assertTrue(errors.get(1).startsWith("3:22 "), errors.get(1));
        // Error recovery keeps all four statements, including the two broken ones and the SELECT 2
        // after them.
        assertEquals(4, r.statements.size());
    }

    @Test
    void dmlStatementsWithTheirParts() {
        Recorder r = script("INSERT INTO t (a, b) VALUES (1, DEFAULT), (2, 3) AS n ON DUPLICATE KEY UPDATE b = n.b;\n"
                + "INSERT IGNORE INTO t PARTITION (p0) SET a = 1, b = 2;\n"
                + "INSERT INTO t (a) SELECT x FROM s WHERE x > 1;\n"
                + "REPLACE LOW_PRIORITY INTO t VALUES (1, 'x');\n"
                + "UPDATE t SET a = a + 1 WHERE b = 2 ORDER BY c LIMIT 10;\n"
                + "UPDATE t1 JOIN t2 ON t1.id = t2.id SET t1.a = t2.b, t2.c = 1;\n"
                + "DELETE FROM t AS x PARTITION (p1) WHERE x.a = 1 ORDER BY b LIMIT 5;\n"
                + "DELETE t1, t2 FROM t1 INNER JOIN t2 WHERE t1.id = t2.id;\n"
                + "DELETE FROM t1 USING t1 LEFT JOIN t2 ON t1.id = t2.id WHERE t2.id IS NULL;\n"
                + "LOAD DATA LOCAL INFILE 'x.csv' REPLACE INTO TABLE t CHARACTER SET utf8mb4 FIELDS TERMINATED BY ',' "
                + "OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\\n' IGNORE 1 LINES (a, @b) SET c = @b * 2");
        assertEquals(List.of(), errors);
        assertEquals(List.of("insert_stmt", "insert_stmt", "insert_stmt", "insert_stmt", "update_stmt", "update_stmt",
                "delete_stmt", "delete_stmt", "delete_stmt", "load_data_stmt"), r.statements);
        // The two use_partition nodes come from INSERT IGNORE and the first DELETE. The two LIMITs
        // come from the single-table UPDATE and DELETE. The three joined_table nodes come from the
        // joining UPDATE and the two multi-table DELETEs.
        assertEquals(List.of(1, 2, 3, 2, 3, 2, 2), List.of(r.count("replace_with_opt_hint"), r.count("use_partition"),
                r.count("insert_vals"), r.count("limit_clause"), r.count("joined_table"), r.count("multi_delete_table"),
                r.count("field_term")));
        assertEquals(6, r.count("update_asgn_factor"), "ON DUPLICATE KEY UPDATE, SET and UPDATE assignments");
    }

    @Test
    void ddlStatementsWithTheirParts() {
        // These three collections are filled by the anonymous Recorder's overrides. TreeSet keeps
        // the types sorted and free of duplicates, so their order in the SQL does not matter.
        List<String> elements = new ArrayList<>();
        List<String> partitioning = new ArrayList<>();
        Set<String> types = new TreeSet<>();
        Recorder r = new Recorder() {
            @Override
            public String visitTable_element_list(OBParser.Table_element_listContext ctx) {
                ctx.table_element().forEach(e -> elements.add(firstChildRule(e)));
                // Each override calls super so that rule logging and rendering still happen.
                return super.visitTable_element_list(ctx);
            }

            @Override
            public String visitPartition_options(OBParser.Partition_optionsContext ctx) {
                // A child count of 1 shows that partition_options only wraps one option node,
                // whose rule names the partitioning scheme.
                partitioning.add(ctx.getChildCount() + " " + firstChildRule(ctx));
                return super.visitPartition_options(ctx);
            }

            @Override
            public String visitData_type(OBParser.Data_typeContext ctx) {
                types.add(firstChildRule(ctx));
                return super.visitData_type(ctx);
            }
        };
        r.visit(parser("CREATE DATABASE IF NOT EXISTS db DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_bin; "
                + "ALTER DATABASE db READ ONLY = 1; DROP SCHEMA db; "
                + "CREATE TABLE IF NOT EXISTS db.t (id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT, "
                + "PRIMARY KEY (id), name VARCHAR(32) CHARACTER SET utf8mb4 NOT NULL DEFAULT '' COMMENT 'n', "
                + "INDEX idx USING BTREE (name(8) DESC), CONSTRAINT fk FOREIGN KEY (id) REFERENCES p (id) ON DELETE CASCADE, "
                + "f FLOAT(7, 3), m DECIMAL(10, 2), ok BOOL, ts TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE "
                + "CURRENT_TIMESTAMP(3), d DATE, x TEXT, bl BLOB, bi VARBINARY(8), bt BIT(8), j JSON, g POINT SRID 4326, "
                + "e ENUM('a', 'b'), v VECTOR(3), rb ROARINGBITMAP, gen INT AS (id + 1) STORED, CHECK (id > 0)) "
                + "ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT 'x' "
                + "PARTITION BY RANGE (YEAR(d)) SUBPARTITION BY HASH (id) SUBPARTITION TEMPLATE (SUBPARTITION s0, SUBPARTITION s1) "
                + "(PARTITION p0 VALUES LESS THAN (1990) ENGINE = InnoDB, PARTITION p1 VALUES LESS THAN MAXVALUE); "
                + "CREATE TABLE h (id INT) PARTITION BY LINEAR HASH (id) PARTITIONS 4; "
                + "CREATE TABLE k (id INT) PARTITION BY KEY (id) PARTITIONS 2; "
                + "CREATE TABLE l (c CHAR(1)) PARTITION BY LIST COLUMNS (c) SUBPARTITION BY KEY (c) SUBPARTITIONS 2 "
                + "(PARTITION p0 VALUES IN ('a', 'b'), PARTITION p1 VALUES IN (DEFAULT)); "
                + "CREATE TABLE t2 LIKE t; CREATE TEMPORARY TABLE t3 AS SELECT * FROM t; "
                + "ALTER TABLE t ADD COLUMN c INT AFTER id, DROP INDEX idx, MODIFY name VARCHAR(64), RENAME COLUMN c TO c2, "
                + "ADD UNIQUE KEY uk (name), ALGORITHM = INPLACE, DROP PARTITION p0, ENGINE = InnoDB; "
                + "RENAME TABLE t TO t4, t2 TO t5; TRUNCATE TABLE t4; DROP TABLE IF EXISTS t4, t5; "
                + "CREATE UNIQUE INDEX i ON t (a(10), b DESC); DROP INDEX i ON t; "
                + "CREATE OR REPLACE ALGORITHM = MERGE DEFINER = CURRENT_USER SQL SECURITY INVOKER VIEW v (a) AS "
                + "SELECT 1 WITH CASCADED CHECK OPTION; DROP VIEW IF EXISTS v").sql_stmt());
        assertEquals(List.of(), errors);
        assertEquals(List.of("create_database_stmt", "alter_database_stmt", "drop_database_stmt", "create_table_stmt",
                "create_table_stmt", "create_table_stmt", "create_table_stmt", "create_table_like_stmt", "create_table_stmt",
                "alter_table_stmt", "rename_table_stmt", "truncate_table_stmt", "drop_table_stmt", "create_index_stmt",
                "drop_index_stmt", "create_view_stmt", "drop_view_stmt"), r.statements);
        // The first five elements of db.t: the id column, PRIMARY KEY, the name column, INDEX and
        // FOREIGN KEY.
        assertEquals(List.of("column_definition", "out_of_line_constraint", "column_definition", "out_of_line_index",
                "out_of_line_constraint"), elements.subList(0, 5));
        // db.t has 21 elements (18 columns, PRIMARY KEY, INDEX, FOREIGN KEY and CHECK together
        // with the generated column), and h, k and l have one column each, giving 24. LIKE and AS
        // SELECT tables have no element list.
        assertEquals(24, elements.size());
        assertEquals(List.of("1 range_partition_option", "1 hash_partition_option", "1 key_partition_option",
                "1 list_partition_option"), partitioning);
        // SUBPARTITION TEMPLATE on the RANGE table and SUBPARTITIONS 2 on the LIST table give one
        // of each.
        assertEquals(List.of(1, 1), List.of(r.count("subpartition_template_option"), r.count("subpartition_individual_option")));
        assertEquals(new TreeSet<>(List.of("int_type_i", "float_type_i", "number_type_i", "bool_type_i", "datetime_type_i",
                "date_year_type_i", "character_type_i", "text_type_i", "blob_type_i", "binary_type_i", "bit_type_i",
                "json_type_i", "geo_type_i", "collection_type_i", "vector_type_i", "roaringbitmap_type_i")), types);
        // ADD COLUMN, DROP INDEX, MODIFY, RENAME COLUMN, ADD UNIQUE KEY, ALGORITHM, DROP PARTITION
        // and ENGINE are eight actions.
        assertEquals(8, r.count("alter_table_action"));
    }

    @Test
    void sessionAndAccessStatements() {
        Recorder r = script("SET @a = 1, SESSION sql_mode = 'ANSI', @@global.x = DEFAULT; SET NAMES utf8mb4 COLLATE utf8mb4_bin; "
                + "SET CHARACTER SET DEFAULT; SET GLOBAL TRANSACTION ISOLATION LEVEL READ COMMITTED, READ ONLY; "
                + "SET PASSWORD FOR 'u'@'%' = 'p'; SET ROLE ALL EXCEPT r1; USE db; "
                + "START TRANSACTION WITH CONSISTENT SNAPSHOT, READ WRITE; SAVEPOINT s; ROLLBACK TO SAVEPOINT s; "
                + "RELEASE SAVEPOINT s; COMMIT WORK; BEGIN; ROLLBACK; "
                + "XA START 'x'; XA END 'x'; XA PREPARE 'x'; XA COMMIT 'x' ONE PHASE; XA ROLLBACK 'x', 'b', 1; "
                + "LOCK TABLES t READ, t2 AS x LOW_PRIORITY WRITE; UNLOCK TABLES; "
                + "CREATE USER IF NOT EXISTS 'u'@'%' IDENTIFIED BY 'p' REQUIRE SSL WITH MAX_USER_CONNECTIONS 2 PASSWORD EXPIRE; "
                + "RENAME USER 'u'@'%' TO v; ALTER USER v ACCOUNT LOCK; DROP USER IF EXISTS v; "
                + "CREATE ROLE r1, 'r2'@'%'; DROP ROLE r2; "
                + "GRANT SELECT, INSERT (a, b) ON db.t TO 'u'@'%' WITH GRANT OPTION; GRANT r1 TO u; "
                + "REVOKE ALL PRIVILEGES, GRANT OPTION FROM u; "
                + "PREPARE s FROM 'SELECT ?'; EXECUTE s USING @a; DEALLOCATE PREPARE s; "
                + "SHOW FULL COLUMNS FROM t FROM db LIKE 'a%'; EXPLAIN FORMAT = JSON UPDATE t SET a = 1; DESCRIBE t a; "
                + "ANALYZE TABLE t UPDATE HISTOGRAM ON a WITH 8 BUCKETS; OPTIMIZE LOCAL TABLE t1, t2; "
                + "FLUSH TABLES t WITH READ LOCK; KILL QUERY 5; HELP 'contents'; "
                + "HANDLER t OPEN AS h; HANDLER h READ idx >= (1, 2) LIMIT 1; HANDLER h CLOSE; "
                + "INSTALL PLUGIN p SONAME 'p.so'; UNINSTALL PLUGIN p; SHOW PLUGINS; "
                + "GET DIAGNOSTICS @n = NUMBER; GET STACKED DIAGNOSTICS CONDITION 1 @e = MYSQL_ERRNO, @m = MESSAGE_TEXT");
        assertEquals(List.of(), errors);
        // Several spellings share one rule. START TRANSACTION and BEGIN both give begin_stmt,
        // ALTER USER with ACCOUNT LOCK gives lock_user_stmt, and EXPLAIN and DESCRIBE both give
        // explain_stmt.
        assertEquals(List.of("variable_set_stmt", "set_names_stmt", "set_charset_stmt", "set_transaction_stmt",
                "set_password_stmt", "set_role_stmt", "use_database_stmt", "begin_stmt", "create_savepoint_stmt",
                "rollback_savepoint_stmt", "release_savepoint_stmt", "commit_stmt", "begin_stmt", "rollback_stmt",
                "xa_begin_stmt", "xa_end_stmt", "xa_prepare_stmt", "xa_commit_stmt", "xa_rollback_stmt",
                "lock_tables_stmt", "unlock_tables_stmt", "create_user_stmt", "rename_user_stmt", "lock_user_stmt",
                "drop_user_stmt", "create_role_stmt", "drop_role_stmt", "grant_stmt", "grant_stmt", "revoke_stmt",
                "prepare_stmt", "execute_stmt", "deallocate_prepare_stmt", "show_stmt", "explain_stmt", "explain_stmt",
                "analyze_stmt", "optimize_stmt", "flush_stmt", "kill_stmt", "help_stmt", "handler_stmt", "handler_stmt",
                "handler_stmt", "install_plugin_stmt", "uninstall_plugin_stmt", "show_plugin_stmt", "get_diagnostics_stmt",
                "get_diagnostics_stmt"), r.statements);
        // The three var_and_val nodes are the three assignments of the first SET. The two
        // lock_table nodes are the two tables of LOCK TABLES. Only the CONDITION form of GET
        // DIAGNOSTICS gives get_condition_diagnostics_stmt.
        assertEquals(List.of(3, 2, 1, 1, 1), List.of(r.count("var_and_val"), r.count("lock_table"),
                r.count("get_condition_diagnostics_stmt"), r.count("handler_rkey_mode"), r.count("require_specification")));
    }

    @Test
    void precedenceFollowsTheManual() {
        assertEquals("(a OR (b AND c))", expr("a OR b AND c"));
        // NOT ranks between comparison and AND. NOT a = b negates the whole comparison, while NOT
        // a AND b negates only a.
        assertEquals("(NOT (a = b))", expr("NOT a = b"));
        assertEquals("((NOT a) AND b)", expr("NOT a AND b"));
        assertEquals("((a XOR b) OR (c && d))", expr("a XOR b OR c && d"));
        // Unary minus renders as its own two-token node (- x). Multiplication groups first, and +
        // and - chain to the left.
        assertEquals("((1 + (2 * 3)) - (- x))", expr("1 + 2 * 3 - -x"));
        // The AND inside BETWEEN belongs to BETWEEN, so only the second AND is a logical operator.
        assertEquals("((a BETWEEN 1 AND 2) AND c)", expr("a BETWEEN 1 AND 2 AND c"));
        // IS tests apply left to right over the comparison.
        assertEquals("(((a = b) IS NOT NULL) IS TRUE)", expr("a = b IS NOT NULL IS TRUE"));
        // << binds tighter than &, and & tighter than |.
        assertEquals("(a | (b & (c << 1)))", expr("a | b & c << 1"));
    }

    @Test
    void lexerReadsLiteralsNamesVariablesCommentsAndHints() {
        // The mixed-case keyword must still lex as SELECT.
        OBLexer lexer = new OBLexer(CharStreams.fromString("SeLeCt `odd name`, 'it''s' \"q\", x'4f', b'01', 0x1F, 1.5e3, .5, 7, "
                + "_utf8mb4'x', @v, @'w', @@global.sql_mode, @@autocommit /* gone */ -- gone\n# gone\n/*+ FULL(t) */ status"));
        // getAllTokens stops before EOF. Commas are filtered out to keep the expected string
        // short.
        String types = lexer.getAllTokens().stream().map(t -> lexer.getVocabulary().getSymbolicName(t.getType()))
                .filter(n -> !n.equals("COMMA")).collect(Collectors.joining(" "));
        // The three comments after @@autocommit give no token at all, while the hint becomes
        // HINT_BEGIN and HINT_END around ordinary tokens. @@global. lexes as GLOBAL_ALIAS followed
        // by the name as IDENT. 'it''s' and "q" are one STRING_VALUE each.
        assertEquals("SELECT IDENT STRING_VALUE STRING_VALUE HEX_STRING BIT_STRING HEX_STRING DECIMAL_VAL DECIMAL_VAL INTNUM "
                + "UNDERSCORE_CHARSET STRING_VALUE USER_VARIABLE USER_VARIABLE GLOBAL_ALIAS IDENT SYSTEM_VARIABLE "
                + "HINT_BEGIN FULL LPAREN IDENT RPAREN HINT_END STATUS", types);
        Recorder r = script("SELECT status, `select`, t.date FROM db.t /*!40001 WHERE 1 = 1 */");
        assertEquals(List.of(), errors);
        assertEquals(2, r.count("unreserved_keyword"), "keywords stand as names");
    }

    @Test
    void caseInAnyAndExists() {
        Recorder noElse = new Recorder();
        // Visited directly rather than through expr, so errors are not asserted for this parse.
        // The two WHEN branches group under one list node.
        assertEquals("(CASE a ((WHEN 1 THEN 'x') (WHEN 2 THEN 'y')) END)",
                noElse.visit(parser("CASE a WHEN 1 THEN 'x' WHEN 2 THEN 'y' END").forward_expr().expr()));
        // Without ELSE, no case_default node is created.
        assertEquals(0, noElse.count("case_default"));
        assertEquals("(CASE (WHEN (a > 1) THEN 1) (ELSE 0) END)", expr("CASE WHEN a > 1 THEN 1 ELSE 0 END"));
        // The parenthesized node holds (, the list and ) as three children, and the list (1 , 2)
        // keeps its comma as a token.
        assertEquals("(a NOT IN (( (1 , 2) )))", expr("a NOT IN (1, 2)"));
        assertEquals("(a IN (( (SELECT b FROM t) )))", expr("a IN (SELECT b FROM t)"));
        assertEquals("(a > (ANY (( (SELECT b FROM t) ))))", expr("a > ANY (SELECT b FROM t)"));
        assertEquals("(NOT (EXISTS (( (SELECT 1) ))))", expr("NOT EXISTS (SELECT 1)"));
    }

    @Test
    void functionCalls() {
        Recorder r = script("SELECT CAST(a AS DECIMAL(10, 2)), CONVERT(b, SIGNED), CONVERT(c USING utf8mb4), "
                + "DATE_ADD(NOW(), INTERVAL 1 DAY), EXTRACT(YEAR FROM d), CURRENT_DATE, SUBSTRING(s FROM 2 FOR 3), "
                + "TRIM(LEADING 'x' FROM y), COUNT(*), COUNT(DISTINCT a, b), GROUP_CONCAT(a ORDER BY a SEPARATOR ';'), "
                + "my_udf(a, b AS c), ROW_NUMBER() OVER w, LAG(a, 1) OVER (ORDER BY a ROWS BETWEEN 1 PRECEDING AND CURRENT ROW) "
                + "FROM t WINDOW w AS (PARTITION BY b)");
        assertEquals(List.of(), errors);
        // ROW_NUMBER and LAG each give a window_function, and only the WINDOW w clause gives a
        // named_window. NOW() and CURRENT_DATE give the timestamp and date function nodes, and DAY
        // and YEAR the two date units.
        assertEquals(List.of(2, 4, 2, 1, 2, 1, 1), List.of(r.count("window_function"), r.count("simple_func_expr"),
                r.count("cast_data_type"), r.count("cur_timestamp_func"), r.count("date_unit"),
                r.count("cur_date_func"), r.count("named_window")));
        assertEquals(11, r.count("complex_func_expr"));
    }

    @Test
    void selectClauses() {
        Recorder r = script("SELECT DISTINCT a.x, b.* FROM a NATURAL JOIN b CROSS JOIN c USE INDEX (i1) "
                + "LEFT OUTER JOIN d USING (x) JOIN (SELECT 1 AS x) dt ON dt.x = a.x, e PARTITION (p0) AS e1 "
                + "WHERE a.x > 1 GROUP BY a.x WITH ROLLUP HAVING COUNT(*) > 1 ORDER BY 1 DESC LIMIT 10 OFFSET 5 "
                + "FOR UPDATE NOWAIT");
        assertEquals(List.of(), errors);
        for (String rule : List.of("query_expression_option", "natural_join_type", "outer_join_type", "index_hint_definition",
                "table_subquery", "use_partition", "groupby_clause", "order_by", "limit_clause", "for_update_clause")) {
            // The message names the rule whose count is off.
            assertEquals(1, r.count(rule), rule);
        }
        // Four joins: NATURAL, CROSS, LEFT OUTER and the JOIN to the derived table. The comma
        // before e is not a joined_table.
        assertEquals(4, r.count("joined_table"));
    }

    @Test
    void setOperationsNestToTheLeft() {
        // A one-element array lets the anonymous visitor store a value that the test reads
        // afterwards.
        OBParser.Select_clause_setContext[] outer = new OBParser.Select_clause_setContext[1];
        new OBParserBaseVisitor<Void>() {
            @Override
            public Void visitSelect_clause_set(OBParser.Select_clause_setContext ctx) {
                // Parents are visited before their children, so the first set node seen is the
                // outermost one.
                if (outer[0] == null) {
                    outer[0] = ctx;
                }
                // Without visitChildren the nested set nodes would never be visited.
                return visitChildren(ctx);
            }
        }.visit(parser("SELECT 1 UNION SELECT 2 EXCEPT (SELECT 3) INTERSECT VALUES ROW(4)").sql_stmt());
        assertEquals(List.of(), errors);
        // The last operator is the outermost node, and each left operand holds the operators
        // before it: ((1 UNION 2) EXCEPT (3)) INTERSECT ROW(4).
        assertEquals("INTERSECT", outer[0].set_type().getText().toUpperCase());
        assertEquals("EXCEPT", outer[0].select_clause_set().set_type().getText().toUpperCase());
        assertEquals("UNION", outer[0].select_clause_set().select_clause_set().set_type().getText().toUpperCase());
    }

    @Test
    void withAndSubqueries() {
        Recorder r = script("WITH RECURSIVE c (n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM c WHERE n < 3), d AS (SELECT 2) "
                + "SELECT n, (SELECT MAX(n) FROM c) FROM c WHERE n IN (SELECT * FROM d) AND n = ANY (SELECT 1)");
        assertEquals(List.of(), errors);
        assertEquals(2, r.count("common_table_expr"));
        // The five parenthesized queries are the two CTE bodies, the scalar subquery, the IN
        // subquery and the ANY subquery.
        assertEquals(5, r.count("select_with_parens"));
    }

    @Test
    void hintsAreNodes() {
        Recorder r = script("SELECT /*+ INDEX(t i1) FULL(@qb t2) QUERY_TIMEOUT(100) PARALLEL(4) READ_CONSISTENCY(WEAK) "
                + "LEADING((t1 t2) t3) USE_NL(t1, t2) NO_REWRITE */ 1 FROM t; "
                + "SELECT /* plain comment */ 1 FROM t");
        assertEquals(List.of(), errors);
        // Eight options are written. The nested parentheses of LEADING and the comma of USE_NL
        // still make one option each.
        assertEquals(8, r.count("hint_option"));
        assertEquals(1, r.count("hint_list_with_end"));
    }
}
