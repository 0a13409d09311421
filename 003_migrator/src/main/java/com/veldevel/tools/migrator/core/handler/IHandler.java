/*
 * Single unit of database work, the callback that HandlerUtils retries.
 */
package com.veldevel.tools.migrator.core.handler;

import java.sql.SQLException;

public interface IHandler {
    Object run() throws SQLException;
}
