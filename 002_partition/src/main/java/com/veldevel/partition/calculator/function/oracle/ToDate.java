package com.veldevel.partition.calculator.function.oracle;

import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.function.FunctionUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

/**
 * TO_DATE(s[, fmt]): text read as a date with its time of day (an Oracle DATE), by a format
 * of YYYY, MM, DD, HH24, MI and SS, or by the default patterns without one.
 */
public class ToDate implements Function {

    public static final ToDate instance = new ToDate();

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        List<Object> args = FunctionUtils.evalArguments(visitor, x, 1, 2);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (FunctionUtils.hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        Object value = args.get(0);
        // With one argument, or a first argument that is not text, no format is used and the value
        // is read as a date-time.
        if (args.size() == 1 || !(value instanceof String)) {
            LocalDateTime time = FunctionUtils.toDateTime(value);
            return time == null ? SQLEvalVisitor.EVAL_ERROR : Timestamp.valueOf(time);
        }
        try {
            // Strict parsing rejects out-of-range fields and trailing text, so a February 30 fails
            // instead of rolling into March.
            return new Timestamp(DateUtils.parseDateStrictly(((String) value).trim(), toJavaPattern(args.get(1).toString())).getTime());
        } catch (ParseException e) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
    }

    /**
     * An Oracle date format as a java.text pattern, for example YYYY-MM-DD HH24:MI:SS as
     * yyyy-MM-dd HH:mm:ss.
     */
    static String toJavaPattern(String format) {
        // Uppercasing first lets lower-case formats work and leaves MM as month. For example,
        // yyyy-mm-dd hh24:mi:ss becomes yyyy-MM-dd HH:mm:ss.
        return format.toUpperCase(Locale.ROOT)
            .replace("HH24", "HH")
            .replace("YYYY", "yyyy")
            .replace("DD", "dd")
            .replace("MI", "mm")
            .replace("SS", "ss");
    }
}
