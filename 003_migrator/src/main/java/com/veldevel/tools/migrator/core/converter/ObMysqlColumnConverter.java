/*
 * Turns a column into the form used for MySQL-compatible targets, chosen by the target data type.
 * Number, string, JSON, timestamp and double targets become string columns carrying the source
 * value's text. Time and date targets become time columns, and bytes keep their raw array. Source
 * types outside the accepted list throw before any conversion.
 */
package com.veldevel.tools.migrator.core.converter;

import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;

public class ObMysqlColumnConverter extends AbstractColumnConverter {
  @Override
  public Column convert(Column column, DataType dataType) {
    // Repeats the source-type check that convertColumn already made, so a direct call to convert
    // is checked too.
    checkSupported(column.getType());
    Column newColumn;
    switch (dataType) {
      case NUMBER:
      case DECIMAL:{
        newColumn = new StringColumn(DataType.NUMBER,column.getString());
        break;
      }
      case STRING:
      case JSON: {
        newColumn = new StringColumn(DataType.STRING,column.getString());
        break;
      }
      case MYSQL_TIMESTAMP:
      case TIMESTAMP:
      case DATETIME:{
        // TIMESTAMP, DATETIME and MYSQL_TIMESTAMP targets are all tagged MYSQL_TIMESTAMP.
        newColumn = new StringColumn(DataType.MYSQL_TIMESTAMP,column.getString());
        break;
      }
      case DOUBLE: {
        newColumn = new StringColumn(DataType.DOUBLE,column.getString());
        break;
      }
      case BYTES: {
        if (column.getValue() == null) {
          newColumn = new BytesColumn(DataType.BYTES, null);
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
      default:
        // The message names the source column's type, not the target type that had no case.
        throw new DefinedException(ErrorCode.NOT_SUPPORT,column.getType()+"");
    }
    return newColumn;
  }

  @Override
  public void checkSupported(DataType dataType) {
    switch (dataType) {
      case NUMBER:
      case DECIMAL:
      case STRING:
      case JSON:
      case MYSQL_TIMESTAMP:
      case TIMESTAMP:
      case DATETIME:
      case DOUBLE:
      case BYTES:
      case TIME:
      case DATE:
      // LONG is accepted only as a source type; a LONG target falls through to the default throw
      // in convert.
      case LONG:
        return;
      default:
        throw new DefinedException(ErrorCode.NOT_SUPPORT,"not support this data type for different database archiving: " + dataType);
    }
  }
}
