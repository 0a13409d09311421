package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.time.LocalDateTime;
import java.util.List;

/**
 * YEAR(d): the year of a date, as 1 to 9999.
 */
public class Year implements Function {

    public static final Year instance = new Year();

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
        return time == null ? SQLEvalVisitor.EVAL_ERROR : (Object) (time.getYear());
    }
}
