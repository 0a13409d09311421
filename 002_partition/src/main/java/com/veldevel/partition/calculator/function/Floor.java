/*
 * FLOOR through the shared one-argument evaluator, rounding a BigDecimal toward negative infinity.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.math.RoundingMode;

/**
 * FLOOR(n): the largest whole number not above n.
 */
public class Floor implements Function {

    public static final Floor instance = new Floor();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Setting scale 0 with FLOOR turns 2.9 into Long 2 and -2.1 into Long -3. A result beyond
        // the long range stays a BigDecimal.
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDecimal, value -> FunctionUtils.toResult(value.setScale(0, RoundingMode.FLOOR)));
    }
}
