/*
 * UNIX_TIMESTAMP on zero or one argument. Without an argument it returns the current second;
 * otherwise it reads the argument's date-time in the JVM default zone.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/**
 * UNIX_TIMESTAMP([d]): the seconds from 1970-01-01 00:00:00 UTC to a date-time read in the JVM's
 * time zone (the session's), or to now without an argument.
 */
public class UnixTimestamp implements Function {

    public static final UnixTimestamp instance = new UnixTimestamp();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 0, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (args.isEmpty()) {
            // Integer division truncates the milliseconds, so 5999 ms gives 5.
            return System.currentTimeMillis() / 1000;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        LocalDateTime time = FunctionUtils.toDateTime(args.get(0));
        // Under a UTC default zone, '1970-01-02 00:00:00' gives Long 86400; under a +08:00 zone
        // the same text gives 57600.
        return time == null ? SQLEvalVisitor.EVAL_ERROR : (Object) time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
