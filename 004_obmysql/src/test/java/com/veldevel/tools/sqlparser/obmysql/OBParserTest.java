package com.veldevel.tools.sqlparser.obmysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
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
        final List<String> statements = new ArrayList<>();
        final List<String> rules = new ArrayList<>();

        @Override
        public String visitStmt(OBParser.StmtContext ctx) {
            statements.add(OBParser.ruleNames[((ParserRuleContext) ctx.getChild(0)).getRuleIndex()]);
            return super.visitStmt(ctx);
        }

        @Override
        public String visitChildren(RuleNode node) {
            rules.add(OBParser.ruleNames[node.getRuleContext().getRuleIndex()]);
            if (node.getChildCount() == 1) {
                return node.getChild(0).accept(this);
            }
            StringJoiner joined = new StringJoiner(" ", "(", ")");
            for (int i = 0; i < node.getChildCount(); i++) {
                joined.add(node.getChild(i).accept(this));
            }
            return joined.toString();
        }

        @Override
        public String visitTerminal(TerminalNode node) {
            return node.getText();
        }

        int count(String rule) {
            return Collections.frequency(rules, rule);
        }
    }

    private final List<String> errors = new ArrayList<>();

    private OBParser parser(String sql) {
        OBParser parser = new OBParser(new CommonTokenStream(new OBLexer(CharStreams.fromString(sql))));
        parser.removeErrorListeners();
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> r, Object symbol, int line, int col, String msg, RecognitionException e) {
                errors.add(line + ":" + col + " " + msg);
            }
        });
        return parser;
    }

    private Recorder script(String sql) {
        Recorder recorder = new Recorder();
        recorder.visit(parser(sql).sql_stmt());
        return recorder;
    }

    private String expr(String sql) {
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
        assertEquals(List.of("select_stmt", "select_stmt", "insert_stmt", "show_stmt"), r.statements);
        assertEquals(2, r.count("joined_table"), "three joined tables nest as two joins");
        assertEquals(2, r.count("select_clause_set"), "two set operators nest as two nodes");
        assertEquals(2, r.count("hint_option"));
        assertEquals(1, r.count("window_function"));
        assertEquals(1, r.count("common_table_expr"));
    }

    @Test
    void syntaxErrorIsReportedAndParsingGoesOn() {
        Recorder r = script("SELECT 1;\nSELECT a FROM WHERE b = 1;\nSELECT 2");
        assertFalse(errors.isEmpty());
        assertTrue(errors.get(0).startsWith("2:14 "), errors.get(0));
        assertEquals(3, r.statements.size());
    }

    @Test
    void stmtDispatchesEveryKind() {
        Recorder r = script("CREATE TABLE t (id INT PRIMARY KEY, v VARCHAR(10)); UPDATE t SET v = 'a' WHERE id = 1; "
                + "DELETE FROM t WHERE id = 2; SET NAMES utf8mb4; SET @x = 1; BEGIN; COMMIT; USE db; "
                + "GRANT SELECT ON db.* TO 'u'@'%'; EXPLAIN SELECT 1; DROP TABLE IF EXISTS t; ALTER SYSTEM SET x = 1");
        assertEquals(List.of(), errors);
        assertEquals(List.of("create_table_stmt", "update_stmt", "delete_stmt", "set_names_stmt", "variable_set_stmt",
                "begin_stmt", "commit_stmt", "use_database_stmt", "grant_stmt", "explain_stmt", "drop_table_stmt",
                "alter_system_stmt"), r.statements);
    }

    @Test
    void precedenceFollowsTheManual() {
        assertEquals("(a OR (b AND c))", expr("a OR b AND c"));
        assertEquals("(NOT (a = b))", expr("NOT a = b"));
        assertEquals("((NOT a) AND b)", expr("NOT a AND b"));
        assertEquals("((a XOR b) OR (c && d))", expr("a XOR b OR c && d"));
        assertEquals("((1 + (2 * 3)) - (- x))", expr("1 + 2 * 3 - -x"));
        assertEquals("((a BETWEEN 1 AND 2) AND c)", expr("a BETWEEN 1 AND 2 AND c"));
        assertEquals("(((a = b) IS NOT NULL) IS TRUE)", expr("a = b IS NOT NULL IS TRUE"));
        assertEquals("(a | (b & (c << 1)))", expr("a | b & c << 1"));
    }

    @Test
    void lexerReadsLiteralsNamesVariablesCommentsAndHints() {
        OBLexer lexer = new OBLexer(CharStreams.fromString("SeLeCt `odd name`, 'it''s' \"q\", x'4f', b'01', 0x1F, 1.5e3, .5, 7, "
                + "_utf8mb4'x', @v, @'w', @@global.sql_mode, @@autocommit /* gone */ -- gone\n# gone\n/*+ FULL(t) */ status"));
        String types = lexer.getAllTokens().stream().map(t -> lexer.getVocabulary().getSymbolicName(t.getType()))
                .filter(n -> !n.equals("COMMA")).collect(Collectors.joining(" "));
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
        assertEquals("(CASE a ((WHEN 1 THEN 'x') (WHEN 2 THEN 'y')) END)",
                noElse.visit(parser("CASE a WHEN 1 THEN 'x' WHEN 2 THEN 'y' END").forward_expr().expr()));
        assertEquals(0, noElse.count("case_default"));
        assertEquals("(CASE (WHEN (a > 1) THEN 1) (ELSE 0) END)", expr("CASE WHEN a > 1 THEN 1 ELSE 0 END"));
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
        assertEquals(List.of(2, 4, 1, 1, 2, 1, 1), List.of(r.count("window_function"), r.count("simple_func_expr"),
                r.count("cast_data_type") - 1, r.count("cur_timestamp_func"), r.count("date_unit"),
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
            assertEquals(1, r.count(rule), rule);
        }
        assertEquals(4, r.count("joined_table"));
    }

    @Test
    void setOperationsNestToTheLeft() {
        OBParser.Select_clause_setContext[] outer = new OBParser.Select_clause_setContext[1];
        new OBParserBaseVisitor<Void>() {
            @Override
            public Void visitSelect_clause_set(OBParser.Select_clause_setContext ctx) {
                if (outer[0] == null) {
                    outer[0] = ctx;
                }
                return visitChildren(ctx);
            }
        }.visit(parser("SELECT 1 UNION SELECT 2 EXCEPT (SELECT 3) INTERSECT VALUES ROW(4)").sql_stmt());
        assertEquals(List.of(), errors);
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
        assertEquals(5, r.count("select_with_parens"));
    }

    @Test
    void hintsAreNodes() {
        Recorder r = script("SELECT /*+ INDEX(t i1) FULL(@qb t2) QUERY_TIMEOUT(100) PARALLEL(4) READ_CONSISTENCY(WEAK) "
                + "LEADING((t1 t2) t3) USE_NL(t1, t2) NO_REWRITE */ 1 FROM t; "
                + "SELECT /* plain comment */ 1 FROM t");
        assertEquals(List.of(), errors);
        assertEquals(8, r.count("hint_option"));
        assertEquals(1, r.count("hint_list_with_end"));
    }
}
