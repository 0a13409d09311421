/*
 * TIME_TO_SEC through the shared one-argument evaluator, after the argument has been turned into a
 * time of day.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.sql.Time;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * TIME_TO_SEC(t): the seconds from midnight to a time ("10:00:00") or to the time of a date-time.
 */
public class TimeToSec implements Function {

    public static final TimeToSec instance = new TimeToSec();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // toSecondOfDay counts from midnight, so "10:00:00" gives Long 36000 and "2007-10-07
        // 01:02:03" gives 3723.
        return FunctionUtils.evalUnary(visitor, x, TimeToSec::toLocalTime, time -> (long) time.toSecondOfDay());
    }

    /**
     * Text without a space is read as a bare time by CommonUtils.toTime. Text with a space, such
     * as a date and time, and any other value fall through to the date-time reader, and its time
     * part is kept. Null means unreadable.
     */
    private static LocalTime toLocalTime(Object value) {
        if (value instanceof Time) {
            return ((Time) value).toLocalTime();
        } else if (value instanceof String && !value.toString().trim().contains(" ")) {
            Time parsed = CommonUtils.toTime(value.toString().trim());
            return parsed == null ? null : parsed.toLocalTime();
        }
        LocalDateTime dateTime = FunctionUtils.toDateTime(value);
        return dateTime == null ? null : dateTime.toLocalTime();
    }
}
