/*
 * Contract for turning the current ResultSet row into a Row.
 */
package com.veldevel.tools.migrator.core.reader;

import com.veldevel.tools.migrator.core.data.Row;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowReader {

    Row getRow(ResultSet rs) throws SQLException;
}
