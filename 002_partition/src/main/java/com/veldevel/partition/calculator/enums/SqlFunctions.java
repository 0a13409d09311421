/*
 * Maps SQL function names that may appear in partition expressions to the Function objects that
 * evaluate them. Some come from druid's built-in visitor functions and some from this project's
 * function packages. getByName resolves a name case-insensitively by scanning the constants and
 * throws for a blank or unknown name instead of returning null, so an unsupported function fails
 * evaluation.
 */
package com.veldevel.partition.calculator.enums;

import com.alibaba.druid.sql.visitor.functions.Concat;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.alibaba.druid.sql.visitor.functions.Instr;
import com.alibaba.druid.sql.visitor.functions.Lcase;
import com.alibaba.druid.sql.visitor.functions.Length;
import com.alibaba.druid.sql.visitor.functions.Lpad;
import com.alibaba.druid.sql.visitor.functions.Ltrim;
import com.alibaba.druid.sql.visitor.functions.Reverse;
import com.alibaba.druid.sql.visitor.functions.Substring;
import com.alibaba.druid.sql.visitor.functions.ToChar;
import com.alibaba.druid.sql.visitor.functions.Trim;
import com.alibaba.druid.sql.visitor.functions.Ucase;
import com.veldevel.partition.calculator.function.Abs;
import com.veldevel.partition.calculator.function.Ceil;
import com.veldevel.partition.calculator.function.Floor;
import com.veldevel.partition.calculator.function.Mod;
import com.veldevel.partition.calculator.function.Replace;
import com.veldevel.partition.calculator.function.Rtrim;
import com.veldevel.partition.calculator.function.mysql.Month;
import com.veldevel.partition.calculator.function.mysql.TimeToSec;
import com.veldevel.partition.calculator.function.mysql.ToDays;
import com.veldevel.partition.calculator.function.mysql.UnixTimestamp;
import com.veldevel.partition.calculator.function.mysql.Year;
import com.veldevel.partition.calculator.function.oracle.ToDate;
import com.veldevel.partition.calculator.function.oracle.ToTimestamp;

import org.apache.commons.lang3.StringUtils;

public enum SqlFunctions {

    ABS("abs", Abs.instance),

    YEAR("year", Year.instance),

    INSTR("instr", Instr.instance),

    /**
     * Registered under the SQL name "lower" even though the constant and druid class use LCASE, so
     * lookups must use "lower"; the same applies to UCASE and "upper".
     */
    LCASE("lower", Lcase.instance),

    LENGTH("length", Length.instance),

    LPAD("lpad", Lpad.instance),

    LTRIM("ltrim", Ltrim.instance),

    /**
     * SUBSTR and SUBSTRING share one Substring instance, so both SQL spellings evaluate
     * identically.
     */
    SUBSTR("substr", Substring.instance),

    SUBSTRING("substring", Substring.instance),

    TOCHAR("to_char", ToChar.instance),

    TODATE("to_date", ToDate.instance),

    TOTIMESTAMP("to_timestamp", ToTimestamp.instance),

    TRIM("trim", Trim.instance),

    RTRIM("rtrim", Rtrim.instance),

    UCASE("upper", Ucase.instance),

    REVERSE("reverse", Reverse.instance),

    CONCAT("concat", Concat.instance),

    TODAYS("to_days", ToDays.instance),

    REPLACE("replace", Replace.instance),

    TIMETOSEC("time_to_sec", TimeToSec.instance),

    MOD("mod", Mod.instance),

    CEIL("ceil", Ceil.instance),

    FLOOR("floor", Floor.instance),

    MONTH("month", Month.instance),

    UNIX_TIMESTAMP("unix_timestamp",UnixTimestamp.instance);

    /**
     * The lower-case SQL function name that getByName compares against, ignoring case.
     */
    private String name;
    private Function function;

    SqlFunctions(String name, Function function) {
        this.name = name;
        this.function = function;
    }

    /**
     * Each name appears once among the constants, so at most one constant matches, e.g. "TO_DAYS"
     * finds TODAYS and returns ToDays.instance.
     */
    public static Function getByName(String methodName) {
        // Blank names, including null and whitespace-only strings, are rejected before the scan.
        if (StringUtils.isBlank(methodName)) {
            throw new IllegalArgumentException("input method name is null");
        }

        for (SqlFunctions function : values()) {
            if (function.getName().equalsIgnoreCase(methodName)) {
                return function.getFunction();
            }
        }

        // Any name not listed here throws UnsupportedOperationException, naming the function in
        // the message.
        throw new UnsupportedOperationException("function is unsupported by the name: [" + methodName + "]");
    }

    public String getName() {
        return name;
    }

    public Function getFunction() {
        return function;
    }

}
