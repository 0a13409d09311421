package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.math.BigDecimal;
import java.util.List;

/**
 * ABS(n): the absolute value.
 */
public class Abs implements Function {

    public static final Abs instance = new Abs();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 1, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        BigDecimal value = FunctionUtils.toDecimal(args.get(0));
        return value == null ? SQLEvalVisitor.EVAL_ERROR : FunctionUtils.toResult(value.abs());
    }
}
