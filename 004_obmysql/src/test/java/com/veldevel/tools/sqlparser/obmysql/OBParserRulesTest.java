/*
 * Cross-checks the generated parser's rule list against the generated visitor interface, whose
 * source is read by a path relative to the module directory the test runs in.
 */
package com.veldevel.tools.sqlparser.obmysql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class OBParserRulesTest {

    /**
     * The visitor interface lists one method per rule in grammar order; the grammar must name
     * exactly those rules in that order.
     */
    @Test
    void ruleNamesFollowTheVisitorInterface() throws Exception {
        String source = Files.readString(
                Path.of("src/main/java/com/veldevel/tools/sqlparser/obmysql/OBParserVisitor.java"));
        // Group 1 is the visit method suffix and group 2 the context class prefix. The two must
        // match for each method.
        Matcher m = Pattern.compile("T visit(\\w+)\\(OBParser\\.(\\w+)Context ctx\\);").matcher(source);
        List<String> fromInterface = new ArrayList<>();
        while (m.find()) {
            assertEquals(m.group(1), m.group(2));
            // Lowercasing only the first letter turns visitSelect_stmt into the rule name
            // select_stmt.
            fromInterface.add(Character.toLowerCase(m.group(1).charAt(0)) + m.group(1).substring(1));
        }
        // Pins the rule count, so adding or removing a rule has to update this number.
        assertEquals(806, fromInterface.size());
        assertEquals(fromInterface, List.of(OBParser.ruleNames));
    }
}
