/*
 * Holds an ordered list of key column values plus a flag for whether the key is an inclusive
 * bound, and converts the key to and from text. toSqlString writes a bracketed TYPE@"value" list,
 * with square brackets for inclusive and round brackets for exclusive. valuesOf reads either that
 * typed form or a plain comma list back into a key. Parsed keys use a LinkedList of StringColumn
 * or TimeColumn values, and CursorRange uses keys as its bounds.
 */
package com.veldevel.tools.migrator.common.element;

import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PrimaryKey {
    private final List<Column> primaryKeyColumns;
    private boolean isIncluded = true;

    public PrimaryKey(int keyCount) {
        primaryKeyColumns = new ArrayList<>(keyCount);
    }

    /**
     * Splits one typed entry at an '@' followed by a quoted value that runs to the end: group 1 is
     * the type name and group 2 is the value with its quotes.
     */
    private static final Pattern PK_VALUE_PATTERN = Pattern.compile("(.*)@(\".*\")$");

    /**
     * The start of the typed format, a bracket and then TYPE@", as toSqlString writes it.
     */
    private static final Pattern TYPED_KEY_PATTERN = Pattern.compile("[\\[(]\\w+@\"");

    public PrimaryKey() {
        this.primaryKeyColumns = new LinkedList<>();
    }

    public PrimaryKey(List<Column> primaryKeyColumns) {
        this.primaryKeyColumns = primaryKeyColumns;
    }

    public PrimaryKey(List<Column> primaryKeyColumns, Boolean isIncluded) {
        this.primaryKeyColumns = primaryKeyColumns;
        this.isIncluded = isIncluded;
    }

    public boolean isNull() {
        // An empty list, or a null first column, counts as no key.
        return primaryKeyColumns.size() < 1 || primaryKeyColumns.get(0) == null;
    }

    public int getColumnCount() {
        if (primaryKeyColumns.size() == 1) {
            return 1;
        }
        // A null second column limits the count to one, so [a, null, b] reports 1; otherwise every
        // slot is counted, nulls included, and an empty list gives 0.
        return primaryKeyColumns.size() >= 2 && null == primaryKeyColumns.get(1) ? 1 : primaryKeyColumns.size();
    }

    public List<Column> getPrimaryKeyColumns() {
        return this.primaryKeyColumns;
    }

    public boolean isIncluded() {
        return isIncluded;
    }

    public void setIncluded(boolean included) {
        isIncluded = included;
    }

    public void addKeyColumn(Column column) {
        this.primaryKeyColumns.add(column);
    }

    public Column getPrimaryKeyColumn(int index) {
        Column column = null;
        if (primaryKeyColumns.size() > index) {
            column = primaryKeyColumns.get(index);
        }
        return column;
    }

    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE)
                .append("primaryKeyColumns", primaryKeyColumns)
                .append("isIncluded", isIncluded)
                .toString();
    }


    public String toSqlString() {
        return (isIncluded ? "[" : "(") + toStringListStr() + (isIncluded ? "]" : ")");
    }

    /**
     * Skips null columns and joins the rest with " , ", so NUMBER 5 and STRING abc give NUMBER@"5"
     * , STRING@"abc"; this separator must stay in step with the split in valuesOfWithType.
     */
    String toStringListStr() {
        StringBuilder builder = new StringBuilder();
        for (Column primaryKeyColumn : this.primaryKeyColumns) {
            if (null == primaryKeyColumn) {
                continue;
            }
            if (builder.length() != 0) {
                builder.append(" , ");
            }
            builder.append(primaryKeyColumn.getType());
            builder.append("@");
            builder.append("\"").append(primaryKeyColumn.getString()).append("\"");
        }
        return builder.toString();
    }

    public static PrimaryKey valuesOf(String strValue) {
        // A string of two characters or fewer cannot hold a bracketed value, so "[]" yields null
        // rather than an empty key.
        if (strValue == null || strValue.length() <= 2) {
            return null;
        }
        PrimaryKey key;

        // A leading TYPE@" selects the typed format; an '@' inside a plain value does not.
        // Otherwise the input is parsed as a plain comma list.
        if (TYPED_KEY_PATTERN.matcher(strValue).lookingAt()) {
            key = valuesOfWithType(strValue);
        } else {
            key = valuesOfWithoutType(strValue);
        }
        return key;
    }

    private static PrimaryKey valuesOfWithoutType(String strValue) {
        PrimaryKey key = new PrimaryKey();
        // Matching brackets set inclusion; a mismatch such as "(5]", or a missing bracket, throws
        // UnExpectedException.
        if (strValue.charAt(0) == '(' && strValue.charAt(strValue.length() - 1) == ')') {
            key.setIncluded(false);
        } else if (strValue.charAt(0) == '[' && strValue.charAt(strValue.length() - 1) == ']') {
            key.setIncluded(true);
        } else {
            throw new UnExpectedException("invalid primary key type");
        }

        // Splits on every comma, including commas inside quotes, so a quoted value containing a
        // comma becomes two columns.
        String[] strArray = strValue.substring(1, strValue.length() - 1).split(",");
        for (String value : strArray) {
            String trimmedValue = value.trim();
            // A token that opens with a quote becomes a STRING with all quotes stripped, and
            // anything else becomes a NUMBER; empty tokens are dropped, so "('a', 5)" gives an
            // exclusive key of STRING a and NUMBER 5.
            if (trimmedValue.startsWith("'")) {
                String strColumnValue = trimmedValue.replaceAll("'", "");
                if (strColumnValue.length() > 0){
                    key.getPrimaryKeyColumns().add(new StringColumn(DataType.STRING, strColumnValue));
                }
            } else {
                if (trimmedValue.length() > 0){
                    String numberColumnValue = trimmedValue.replaceAll("'", "");
                    key.getPrimaryKeyColumns().add(new StringColumn(DataType.NUMBER, numberColumnValue));
                }
            }
        }
        return key;
    }

    private static PrimaryKey valuesOfWithType(String strValue){
        PrimaryKey key = new PrimaryKey();
        // Uses the same bracket rule as the plain form.
        if (strValue.charAt(0) == '(' && strValue.charAt(strValue.length() - 1) == ')') {
            key.setIncluded(false);
        } else if (strValue.charAt(0) == '[' && strValue.charAt(strValue.length() - 1) == ']') {
            key.setIncluded(true);
        } else {
            throw new UnExpectedException("invalid primary key type");
        }

        // Must match the " , " separator written by toStringListStr, before the next TYPE@" so
        // that a value holding " , " stays whole.
        String[] strArray = strValue.substring(1, strValue.length() - 1).split(" , (?=\\w+@\")");
        // For example, [NUMBER@"5" , STRING@"x , y"] splits into two entries, and the second one
        // is kept whole.
        for (String value : strArray) {
            String trimmedValue = value.trim();
            Matcher matcher = PK_VALUE_PATTERN.matcher(trimmedValue);
            if (!matcher.find()) {
                throw new DefinedException(ErrorCode.INVALID_PK_VALUE, String.format("invalid primary key value [%s]", trimmedValue));
            }
            // An unknown type name makes DataType.valueOf throw IllegalArgumentException rather
            // than DefinedException.
            DataType dataType = DataType.valueOf(matcher.group(1));
            String columnValue = matcher.group(2);
            if (!columnValue.startsWith("\"") || !columnValue.endsWith("\"")) {
                throw new DefinedException(ErrorCode.INVALID_PK_VALUE, String.format("invalid primary key value [%s]", trimmedValue));
            }
            // Strips the surrounding quotes; TIMESTAMP and DATE values become TimeColumn, and
            // every other type becomes a StringColumn holding the raw text.
            columnValue = columnValue.substring(1, columnValue.length() - 1);
            if (dataType.equals(DataType.NUMBER)) {
                key.getPrimaryKeyColumns().add(new StringColumn(dataType, columnValue));
            } else if (dataType.equals(DataType.TIMESTAMP) || dataType.equals(DataType.DATE)) {
                key.getPrimaryKeyColumns().add( new TimeColumn(dataType, columnValue));
            } else {
                key.getPrimaryKeyColumns().add(new StringColumn(dataType, columnValue));
            }
        }
        return key;
    }

}
