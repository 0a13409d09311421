package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;
import java.util.List;

/**
 * TO_DAYS(d): the days from year 0 to the date; TO_DAYS('2007-10-07') is 733321.
 */
public class ToDays implements Function {

    public static final ToDays instance = new ToDays();

    private static final long DAYS_0000_TO_1970 = 719528L;

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 1, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        LocalDateTime time = FunctionUtils.toDateTime(args.get(0));
        return time == null ? SQLEvalVisitor.EVAL_ERROR : (Object) (time.toLocalDate().toEpochDay() + DAYS_0000_TO_1970);
    }
}
