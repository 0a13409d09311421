package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.sql.Time;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

/**
 * TIME_TO_SEC(t): the seconds from midnight to a time ("10:00:00") or to the time of a date-time.
 */
public class TimeToSec implements Function {

    public static final TimeToSec instance = new TimeToSec();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 1, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        Object value = args.get(0);
        LocalTime time = null;
        if (value instanceof Time) {
            time = ((Time) value).toLocalTime();
        } else if (value instanceof String && !value.toString().trim().contains(" ")) {
            Time parsed = CommonUtils.toTime(value.toString().trim());
            time = parsed == null ? null : parsed.toLocalTime();
        } else {
            LocalDateTime dateTime = FunctionUtils.toDateTime(value);
            time = dateTime == null ? null : dateTime.toLocalTime();
        }
        return time == null ? SQLEvalVisitor.EVAL_ERROR : (Object) (long) time.toSecondOfDay();
    }
}
