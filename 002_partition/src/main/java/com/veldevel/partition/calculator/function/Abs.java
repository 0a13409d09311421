/*
 * ABS through the shared one-argument evaluator and decimal reader.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

/**
 * ABS(n): the absolute value.
 */
public class Abs implements Function {

    public static final Abs instance = new Abs();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Text ' -3.5 ' is trimmed, read as -3.5 and returns BigDecimal 3.5; -7 returns Long 7.
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDecimal, value -> FunctionUtils.toResult(value.abs()));
    }
}
