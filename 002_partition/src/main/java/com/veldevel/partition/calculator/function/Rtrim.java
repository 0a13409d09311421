/*
 * RTRIM through the shared one-argument evaluator, reading any argument as its toString text.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * RTRIM(s): s without its trailing spaces.
 */
public class Rtrim implements Function {

    public static final Rtrim instance = new Rtrim();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Only the space character is stripped: "ab  " gives "ab", while a trailing tab stays.
        return FunctionUtils.evalUnary(visitor, x, Object::toString, value -> StringUtils.stripEnd(value, " "));
    }
}
