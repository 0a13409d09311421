package com.veldevel.tools.sqlparser.obmysql;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * README example: parses the SQL given on the command line and prints the kind of each
 * statement in source order. Syntax errors are reported on stderr by the parser.
 */
public class StatementKinds {

    /** Collects the rule name of each statement that stmt dispatches to. */
    static class KindCollector extends OBParserBaseVisitor<Void> {
        final List<String> kinds = new ArrayList<>();

        @Override
        public Void visitStmt(OBParser.StmtContext ctx) {
            // After a syntax error the stmt node may carry an exception, or a token as first
            // child. Reading a rule index from such a node would fail, so it prints as a syntax
            // error.
            boolean parsed = ctx.exception == null && ctx.getChild(0) instanceof ParserRuleContext;
            kinds.add(parsed ? OBParser.ruleNames[((ParserRuleContext) ctx.getChild(0)).getRuleIndex()] : "(syntax error)");
            return null;
        }
    }

    public static void main(String[] args) {
        // Arguments are joined with spaces, so one statement may span several arguments.
        OBParser parser = new OBParser(new CommonTokenStream(new OBLexer(CharStreams.fromString(String.join(" ", args)))));
        OBParser.Sql_stmtContext tree = parser.sql_stmt();
        KindCollector collector = new KindCollector();
        collector.visit(tree);
        for (int i = 0; i < collector.kinds.size(); i++) {
            System.out.println((i + 1) + " " + collector.kinds.get(i));
        }
        // Errors go to the parser's default console listener; this only counts them.
        System.out.println(parser.getNumberOfSyntaxErrors() + " syntax error(s)");
    }
}
