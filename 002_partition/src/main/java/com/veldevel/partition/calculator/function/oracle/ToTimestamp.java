package com.veldevel.partition.calculator.function.oracle;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

/**
 * TO_TIMESTAMP(s[, fmt]): text read as a timestamp, by the same formats as TO_DATE.
 */
public class ToTimestamp implements Function {

    public static final ToTimestamp instance = new ToTimestamp();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        // Delegates entirely to TO_DATE, so both accept the same arguments and formats and return
        // a Timestamp.
        return ToDate.instance.eval(visitor, x);
    }
}
