/*
 * CEIL through the shared one-argument evaluator, rounding a BigDecimal toward positive infinity.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.math.RoundingMode;

/**
 * CEIL(n): the smallest whole number not below n.
 */
public class Ceil implements Function {

    public static final Ceil instance = new Ceil();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Setting scale 0 with CEILING turns 2.1 into Long 3 and -2.1 into Long -2. A result
        // beyond the long range stays a BigDecimal.
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDecimal, value -> FunctionUtils.toResult(value.setScale(0, RoundingMode.CEILING)));
    }
}
