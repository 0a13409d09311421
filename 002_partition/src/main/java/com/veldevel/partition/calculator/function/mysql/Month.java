/*
 * MONTH through the shared one-argument evaluator and date-time reader.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;

/**
 * MONTH(d): the month of a date, as 1 to 12.
 */
public class Month implements Function {

    public static final Month instance = new Month();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Accepts a Timestamp, a Date, or date text that CommonUtils.toDate parses. It returns the
        // month as an Integer, so October gives 10; other input gives EVAL_ERROR.
        return FunctionUtils.evalUnary(visitor, x, FunctionUtils::toDateTime, LocalDateTime::getMonthValue);
    }
}
