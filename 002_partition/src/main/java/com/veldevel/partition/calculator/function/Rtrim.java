package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * RTRIM(s): s without its trailing spaces.
 */
public class Rtrim implements Function {

    public static final Rtrim instance = new Rtrim();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 1, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        return StringUtils.stripEnd(args.get(0).toString(), " ");
    }
}
