package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * What the partition functions share: evaluating their arguments and reading numbers and dates.
 */
public final class FunctionUtils {

    private FunctionUtils() {
    }

    /**
     * Evaluates every argument with the visitor, or returns null when their count is outside
     * min..max. A SQL NULL argument comes back as EVAL_VALUE_NULL.
     */
    public static List<Object> evalArguments(SQLEvalVisitor visitor, SQLMethodInvokeExpr x, int min, int max) {
        List<SQLExpr> arguments = x.getArguments();
        if (arguments.size() < min || arguments.size() > max) {
            // The caller turns null into EVAL_ERROR, which keeps it apart from a SQL NULL
            // argument.
            return null;
        }
        List<Object> values = new ArrayList<>(arguments.size());
        for (SQLExpr argument : arguments) {
            argument.accept(visitor);
            // The visitor stores an argument's value as an attribute; no attribute is taken as
            // NULL.
            Object value = argument.getAttributes().get(SQLEvalVisitor.EVAL_VALUE);
            values.add(value == null ? SQLEvalVisitor.EVAL_VALUE_NULL : value);
        }
        return values;
    }

    public static boolean hasNull(List<Object> values) {
        return values.contains(SQLEvalVisitor.EVAL_VALUE_NULL);
    }

    /**
     * A function of one argument: the argument is read by read and, when that gives a value, the
     * result is apply's. NULL gives NULL; another argument count or an unreadable argument gives
     * EVAL_ERROR.
     */
    public static <T> Object evalUnary(SQLEvalVisitor visitor, SQLMethodInvokeExpr x, Function<Object, T> read, Function<T, Object> apply) {
        List<Object> args = evalArguments(visitor, x, 1, 1);
        if (args == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }
        if (hasNull(args)) {
            return SQLEvalVisitor.EVAL_VALUE_NULL;
        }
        T value = read.apply(args.get(0));
        // A read that gives null means the argument has the wrong kind, so the result is an error,
        // not NULL.
        return value == null ? SQLEvalVisitor.EVAL_ERROR : apply.apply(value);
    }

    /**
     * A number or numeric text as a BigDecimal; null for anything else.
     */
    public static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            // Whole boxed types go through long, which keeps them exact.
            return BigDecimal.valueOf(((Number) value).longValue());
        } else if (value instanceof Number) {
            // Float and Double go through their decimal text, so 0.1 stays 0.1 rather than its
            // binary expansion.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        } else if (value instanceof String && NumberUtils.isCreatable(((String) value).trim())) {
            return NumberUtils.createBigDecimal(((String) value).trim());
        }
        return null;
    }

    /**
     * A whole result that fits a long is returned as a Long, which every partition type takes.
     */
    public static Object toResult(BigDecimal value) {
        try {
            // longValueExact throws on a nonzero fraction or on overflow. So 2.00 becomes 2, while
            // 2.5 and values beyond the long range stay BigDecimal.
            return value.longValueExact();
        } catch (ArithmeticException e) {
            return value;
        }
    }

    /**
     * A date, a timestamp or date text as a date-time; null for anything else.
     */
    public static LocalDateTime toDateTime(Object value) {
        // Timestamp is tested before java.util.Date, its superclass, so its nanoseconds are kept.
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime();
        } else if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime()).toLocalDateTime();
        } else if (value instanceof String) {
            Date date = CommonUtils.toDate(((String) value).trim());
            // Text that CommonUtils cannot read as a date gives null.
            return date == null ? null : new Timestamp(date.getTime()).toLocalDateTime();
        }
        return null;
    }
}
