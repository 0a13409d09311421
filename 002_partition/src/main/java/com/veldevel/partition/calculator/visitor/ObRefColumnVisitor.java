package com.veldevel.partition.calculator.visitor;

import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.visitor.SQLASTVisitorAdapter;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the columns that a generated column's expression refers to, in first-seen order.
 */
public class ObRefColumnVisitor extends SQLASTVisitorAdapter {

    private final Set<String> refColumns = new LinkedHashSet<>();

    @Override
    public boolean visit(SQLIdentifierExpr x) {
        refColumns.add(x.getName());
        // Returning false stops descent below the identifier. The set drops repeated names and
        // keeps first-seen order.
        return false;
    }

    /**
     * Returns the set itself, not a copy, so later visits change what callers hold.
     */
    public Collection<String> getRefColumns() {
        return refColumns;
    }
}
