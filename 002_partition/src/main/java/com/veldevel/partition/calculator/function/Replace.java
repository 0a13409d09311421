/*
 * REPLACE on exactly three arguments; each is turned into text with toString, so the result is
 * always a String.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.util.List;

/**
 * REPLACE(s, from, to): s with every occurrence of from replaced by to.
 */
public class Replace implements Function {

    public static final Replace instance = new Replace();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 3, 3);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        // Numbers are replaced as their text, so REPLACE(1234, 23, 'x') gives "1x4". Matching runs
        // left to right without overlapping matches.
        return args.get(0).toString().replace(args.get(1).toString(), args.get(2).toString());
    }
}
