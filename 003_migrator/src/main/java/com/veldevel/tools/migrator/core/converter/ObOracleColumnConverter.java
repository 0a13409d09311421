/*
 * Turns a column into the form used for Oracle-compatible targets, chosen by the target data type.
 * String and numeric targets become string columns that hold the source value's text under the
 * target's own type tag. Time-like targets, including both interval kinds, become time columns,
 * and bytes keep their raw array. Unlike the MySQL and PostgreSQL converters, convert does not
 * re-check the source type itself, so that check runs only through convertColumn.
 */
package com.veldevel.tools.migrator.core.converter;

import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;

public class ObOracleColumnConverter extends AbstractColumnConverter {

  @Override
  public Column convert(Column column, DataType dataType) {
    Column newColumn;
    switch (dataType) {
      case STRING:{
        newColumn = new StringColumn(DataType.STRING,column.getString());
        break;
      }
      case NUMBER: {
        newColumn = new StringColumn(DataType.NUMBER,column.getString());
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
      case BYTES: {
        if (column.getValue() == null) {
          // A null byte value becomes a STRING column with a null value, not a BytesColumn.
          newColumn = new StringColumn(DataType.STRING,null);
        } else {
          // The cast expects a non-null value to be a byte array; any other object throws
          // ClassCastException.
          newColumn = new BytesColumn(DataType.BYTES, (byte[]) column.getValue());
        }
        break;
      }
      case TIME: {
        newColumn = new TimeColumn(DataType.TIME,column.getString());
        break;
      }
      case TIMESTAMP: {
        newColumn = new TimeColumn(DataType.TIMESTAMP,column.getString());
        break;
      }
      case DATE: {
        newColumn = new TimeColumn(DataType.DATE,column.getString());
        break;
      }
      case INTERVAL_YM: {
        newColumn = new TimeColumn(DataType.INTERVAL_YM,column.getString());
        break;
      }
      case INTERVAL_DS: {
        newColumn = new TimeColumn(DataType.INTERVAL_DS,column.getString());
        break;
      }
      default:
        // Targets with no case here, such as JSON, DATETIME or LONG, end up in this branch; the
        // message shows the source type.
        throw new DefinedException(ErrorCode.NOT_SUPPORT,column.getType()+"");
    }
    return newColumn;
  }


  @Override
  public void checkSupported(DataType dataType) {
    switch (dataType) {
      case STRING:
      case NUMBER:
      case DECIMAL:
      case DOUBLE:
      case BYTES:
      case TIME:
      case TIMESTAMP:
      case DATE:
      case INTERVAL_YM:
      case INTERVAL_DS:
        return;
      default:
        throw new DefinedException(ErrorCode.NOT_SUPPORT,"not support this data type for different database archiving: " + dataType);
    }
  }
}
