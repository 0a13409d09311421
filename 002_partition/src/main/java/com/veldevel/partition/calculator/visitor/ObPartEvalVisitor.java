package com.veldevel.partition.calculator.visitor;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLDecimalExpr;
import com.alibaba.druid.sql.ast.expr.SQLDoubleExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLNumberExpr;
import com.alibaba.druid.sql.ast.expr.SQLTimestampExpr;
import com.alibaba.druid.sql.ast.expr.SQLVariantRefExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.SQLEvalVisitorImpl;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.google.common.collect.Lists;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.enums.SqlFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An SQL evaluator which evaluates function.
 */
public class ObPartEvalVisitor extends SQLEvalVisitorImpl {

  /**
   * The value of the partition key column.
   */
  private Map<String, Object> columnValueMap;

  /**
   * The expression of the partition key column. 【Other partition key columns referred to by generated columns】
   */
  private Map<String, SQLExpr> partColumnExprMap;

  /**
   * Each visit stores a node's value in its EVAL_VALUE attribute, where the parent node and the
   * caller read it back.
   */
  public ObPartEvalVisitor() {
    this.columnValueMap = new HashMap<>();
    this.partColumnExprMap = new HashMap<>();
  }

  public ObPartEvalVisitor(Map<String, Object> columnValueMap, Map<String, SQLExpr> partColumnExprMap) {
    // The "?" placeholders bind to the column values in the map's iteration order, so index 0 is
    // the first value that the map yields.
    super(Lists.newArrayList(columnValueMap.values()));
    this.columnValueMap = columnValueMap;
    this.partColumnExprMap = partColumnExprMap;
  }

  /**
   * Calculate ?
   *
   * @param x
   * @return
   */
  public boolean visit(SQLVariantRefExpr x) {
    int varIndex = x.getIndex();

    List<Object> parameters = getParameters();
    // An unresolvable placeholder sets no EVAL_VALUE at all. A null parameter, by contrast, is
    // stored as EVAL_VALUE_NULL.
    if (varIndex == -1 || parameters == null || varIndex >= parameters.size()) {
      return false;
    }
    return setAttribute(x, parameters.get(varIndex));
  }

  /**
   * Calculate Double({@code x})
   *
   * @param x
   * @return
   */
  public boolean visit(SQLDoubleExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * Calculate Decimal({@code x})
   *
   * @param x
   * @return
   */
  public boolean visit(SQLDecimalExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * String
   *
   * @param x
   * @return
   */
  public boolean visit(SQLCharExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * Integer
   *
   * @param x
   * @return
   */
  public boolean visit(SQLIntegerExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * Calculate Number({@code x})
   *
   * @param x
   * @return
   */
  public boolean visit(SQLNumberExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * Calculate Timestamp({@code x})
   *
   * @param x
   * @return
   */
  public boolean visit(SQLTimestampExpr x) {
    return setAttribute(x, x.getValue());
  }

  /**
   * Calculate function({@code x})
   *
   * @param x SQL method keyword: function name
   * @return
   */
  public boolean visit(SQLMethodInvokeExpr x) {
    // The function name is converted to lowercase letters and UDF is not supported
    String methodName = x.getMethodName().toLowerCase(Locale.ROOT);
    // Only functions registered in SqlFunctions under the lowercased name are accepted. The
    // function evaluates its own arguments.
    Function function = SqlFunctions.getByName(methodName);
    if (function == null) {
      throw new UnsupportedOperationException("Function `" + methodName + "` is unsupported");
    }
    return setAttribute(x, function.eval(this, x));
  }

  /**
   * Calculate value of the column
   *
   * @param x
   * @return
   */
  public boolean visit(SQLIdentifierExpr x) {
    String columnName = x.getName();

    //If the generated column expression contains other partition keys
    if (partColumnExprMap.containsKey(columnName)) {
      SQLExpr sqlExpr = partColumnExprMap.get(columnName);
      // Assuming a generated column is defined as follows: months = ( 'min'+'' ), min is a partition key, which will be calculated recursively
      // At this point, columnName => months => min
      sqlExpr.accept(this);
      return setAttribute(x, sqlExpr.getAttributes().get(EVAL_VALUE));
    } else if (!columnValueMap.containsKey(columnName) && columnName.equalsIgnoreCase(ObObjType.MAXVALUE.getName())) {
      return setAttribute(x, "MAXVALUE");
    } else {
      for (Map.Entry<String, Object> entry : columnValueMap.entrySet()) {
        String name = entry.getKey();
        //Match the column name ignoring case and return the incoming column value
        if (columnName.equalsIgnoreCase(name)) {
          return setAttribute(x, this.columnValueMap.get(name));
        }
      }
    }

    //Fall back to the generated column expressions, matching the column name ignoring case
    for (Map.Entry<String, SQLExpr> entry : partColumnExprMap.entrySet()) {
      String name = entry.getKey();
      if (columnName.equalsIgnoreCase(name)) {
        SQLExpr sqlExpr = partColumnExprMap.get(name);
        sqlExpr.accept(this);
        return setAttribute(x, sqlExpr.getAttributes().get(EVAL_VALUE));
      }
    }

    //Only partition key columns can be evaluated
    throw new IllegalArgumentException("Column `" + columnName + "` is not exists");
  }

  /**
   * Set the calculation result
   *
   * @param expr
   * @param result
   * @return
   */
  private boolean setAttribute(SQLExpr expr, Object result) {
    // Storing EVAL_VALUE_NULL keeps a null column value distinct from a node that was never
    // evaluated.
    if (result == null) {
      result = SQLEvalVisitor.EVAL_VALUE_NULL;
    }
    expr.getAttributes().put(EVAL_VALUE, result);
    // Returning false stops the default traversal into child nodes, which every visit here relies
    // on.
    return false;
  }

  /**
   * Get the partition key column value map, key: column name, value: column value
   *
   * @return partition key column value map
   */
  public Map<String, Object> getColumnValueMap() {
    // Returns the live map held by this visitor.
    return columnValueMap;
  }

  /**
   * Partition key column generated column expression collection
   *
   * @param partColumnExprMap
   */
  public void setPartColumnExprMap(Map<String, SQLExpr> partColumnExprMap) {
    this.partColumnExprMap = partColumnExprMap;
  }
}
