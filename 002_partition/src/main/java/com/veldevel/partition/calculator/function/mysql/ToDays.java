/*
 * TO_DAYS through the shared one-argument evaluator, shifting Java's epoch-day count to a count
 * from year 0.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;

/**
 * TO_DAYS(d): the days from year 0 to the date; TO_DAYS('2007-10-07') is 733321.
 */
public class ToDays implements Function {

    public static final ToDays instance = new ToDays();

    /**
     * Added to toEpochDay, which counts from 1970-01-01. For example, 2007-10-07 is epoch day
     * 13793, and 13793 + 719528 = 733321. The time of day is dropped.
     */
    private static final long DAYS_0000_TO_1970 = 719528L;

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDateTime, time -> time.toLocalDate().toEpochDay() + DAYS_0000_TO_1970);
    }
}
