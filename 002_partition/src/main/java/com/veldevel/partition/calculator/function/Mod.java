/*
 * MOD on exactly two arguments read as BigDecimals; the arity, NULL and zero-divisor checks all
 * run before dividing.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.math.BigDecimal;
import java.util.List;

/**
 * MOD(n, m): the remainder of n divided by m, with the sign of n; NULL when m is 0.
 */
public class Mod implements Function {

    public static final Mod instance = new Mod();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 2, 2);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        // A NULL argument wins over an unreadable one, so MOD(NULL, 'x') is NULL rather than
        // EVAL_ERROR.
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        BigDecimal n = FunctionUtils.toDecimal(args.get(0));
        BigDecimal m = FunctionUtils.toDecimal(args.get(1));
        if (n == null || m == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        // Zero is tested first because BigDecimal.remainder throws on a zero divisor. The
        // remainder keeps the dividend's sign, so -7 mod 3 gives Long -1 and 7.5 mod 2 gives
        // BigDecimal 1.5.
        return m.signum() == 0 ? SQLEvalVisitor.EVAL_VALUE_NULL : FunctionUtils.toResult(n.remainder(m));
    }
}
