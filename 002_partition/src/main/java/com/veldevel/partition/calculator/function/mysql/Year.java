/*
 * YEAR through the shared one-argument evaluator and date-time reader.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;

/**
 * YEAR(d): the year of a date, as 1 to 9999.
 */
public class Year implements Function {

    public static final Year instance = new Year();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // The year comes back as an Integer, so '2007-10-07' gives 2007 when CommonUtils.toDate
        // parses it; unreadable input gives EVAL_ERROR.
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDateTime, LocalDateTime::getYear);
    }
}
