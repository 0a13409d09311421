/*
 * Turns a column into the form used for PostgreSQL targets, chosen by the target data type.
 * Numeric, string, JSON and TIMESTAMP targets become string columns holding the source text. TIME,
 * DATE, DATETIME and time-zone timestamp targets become time columns, and bytes keep their raw
 * array. Source types are screened by a deny list rather than an allow list, so any type not named
 * in checkSupported passes.
 */
package com.veldevel.tools.migrator.core.converter;

import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;

public class PostgresColumnConverter extends AbstractColumnConverter {
  /**
   * convert a column to a column of the given target data type
   */
  @Override
  public Column convert(Column column, DataType dataType) {
    checkSupported(column.getType());
    Column newColumn;
    switch (dataType) {
      case NUMBER:{
        newColumn = new StringColumn(DataType.NUMBER,column.getString());
        break;
      }
      case LONG:{
        newColumn = new StringColumn(DataType.LONG,column.getString());
        break;
      }
      case DECIMAL: {
        newColumn = new StringColumn(DataType.DECIMAL,column.getString());
        break;
      }
      case DOUBLE: {
        newColumn = new StringColumn(DataType.DOUBLE,column.getString());
        break;
      }
      case JSON:
      case STRING:{
        newColumn = new StringColumn(DataType.STRING,column.getString());
        break;
      }
      case TIMESTAMP: {
        // Plain TIMESTAMP becomes a StringColumn here, while DATETIME and TIMESTAMP_WITH_TIME_ZONE
        // become TimeColumns.
        newColumn = new StringColumn(DataType.TIMESTAMP,column.getString());
        break;
      }
      case BYTES: {
        if (column.getValue() == null) {
          // A null byte value becomes a null STRING column rather than a BytesColumn.
          newColumn = new StringColumn(DataType.STRING,null);
        } else {
          newColumn = new BytesColumn(DataType.BYTES, (byte[]) column.getValue());
        }
        break;
      }
      case TIME: {
        newColumn = new TimeColumn(DataType.TIME,column.getString());
        break;
      }
      case DATE: {
        newColumn = new TimeColumn(DataType.DATE,column.getString());
        break;
      }
      case DATETIME: {
        newColumn = new TimeColumn(DataType.DATETIME,column.getString());
        break;
      }
      case TIMESTAMP_WITH_TIME_ZONE:{
        newColumn = new TimeColumn(DataType.TIMESTAMP_WITH_TIME_ZONE,column.getString());
        break;
      }
      default:
        // A target type with no case here, such as BOOL, throws even when the source type passed
        // checkSupported; the message names the source type.
        throw new DefinedException(ErrorCode.NOT_SUPPORT,column.getType()+"");
    }
    return newColumn;
  }

  /**
   * if the data type is not supported, an exception is thrown
   */
  @Override
  public void checkSupported(DataType dataType) {
    switch (dataType) {
      // Only these four source types are refused; any other value returns normally, including ones
      // convert has no case for.
      case BOOL:
      case INTERVAL_DS:
      case INTERVAL_YM:
      case UNKNOWN:
        throw new DefinedException(ErrorCode.NOT_SUPPORT,"not support this data type for different database archiving: " + dataType);
      default:
        break;
    }
  }
}
