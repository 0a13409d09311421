/*
 * Converts row data into columns shaped for the target database's types, choosing a converter from
 * the target adapter's database type. convert rewrites every row of a TransRows in place,
 * following the target table's column metas, whose colIdx names the source column that feeds each
 * target position. getConvertColumnsByDbType does the same for one column list and returns a new
 * list instead. A database type outside the switch, or a column type the chosen converter rejects,
 * throws DefinedException.
 */
package com.veldevel.tools.migrator.core.converter;

import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.TransRows;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnConverter {
  private static final Logger log = LoggerFactory.getLogger(ColumnConverter.class);

  /**
   * 将TransRows 里的column数据根据目标端的数据类型转换， 将每条数据的转换结果set到column里
   */
  public static void convert(TransRows transRows) throws SQLException {
    // The target type and table meta come from the job, so every batch and row is converted with
    // the same column layout.
    DatasourceType targetDbType = transRows.getOwnerTaskMeta().getJobMeta().getTargetAdapter().getDataBaseType();
    TableMeta targetTableMeta = transRows.getOwnerTaskMeta().getJobMeta().getTargetTableMeta();
    List<ColumnMeta> columnMetas = targetTableMeta.getColumnMetas();
    for (int i = 0; i < transRows.getBatchRowsCount(); i++) {
      List<Row> rows = transRows.getBatchRows(i).getRows();
      for (Row row : rows) {
        // Each target column meta reads from its colIdx in the source row as read and writes at
        // position j in the row, so no read picks up an already converted column.
        List<Column> columnList = new ArrayList<>(row.getColumnList());
        for (int j = 0; j < columnMetas.size(); j++) {
          ColumnMeta columnMeta = columnMetas.get(j);
          Column column = columnList.get(columnMeta.getColIdx());
          // A new converter is built for each column; the shown converter classes have no fields,
          // so nothing carries over between calls.
          AbstractColumnConverter converter = getDataConvertHandler(targetDbType);
          Column newColumn = converter.convertColumn(column, columnMeta.getType());
          // Only the first columnMetas.size() slots are overwritten, and reads come from the copy
          // taken before the loop. For example, with colIdx values 2 then 0, the row [a,b,c]
          // becomes [c',a',c], so any trailing source columns stay in place.
          row.getColumnList().set(j, newColumn);
        }
      }
    }
  }

  public static List<Column> getConvertColumnsByDbType(List<Column> columns, DatasourceType targetDbType,
                                                       TableMeta targetTableMeta){
    List<Column> convertColumns = new ArrayList<>();
    List<ColumnMeta> columnMetas = targetTableMeta.getColumnMetas();
    // The loop runs once per input column and reads meta i each time, so columns.size() must not
    // exceed the number of target column metas, or get throws IndexOutOfBoundsException.
    for (int i = 0; i < columns.size(); i++) {
      ColumnMeta columnMeta = columnMetas.get(i);
      Column column = columns.get(columnMeta.getColIdx());
      AbstractColumnConverter converter = getDataConvertHandler(targetDbType);
      Column newColumn = converter.convertColumn(column, columnMeta.getType());
      convertColumns.add(newColumn);
    }
    return convertColumns;
  }

  private static AbstractColumnConverter getDataConvertHandler(DatasourceType dbType) {
    switch (dbType) {
      case OB_MYSQL:
      case MYSQL:
        return new ObMysqlColumnConverter();
      case ORACLE:
      case OB_ORACLE:
        return new ObOracleColumnConverter();
      case POSTGRESQL:
        return new PostgresColumnConverter();
      default:
        throw new DefinedException(ErrorCode.NOT_SUPPORT, "unsupported type for different db convert");
    }
  }

}
