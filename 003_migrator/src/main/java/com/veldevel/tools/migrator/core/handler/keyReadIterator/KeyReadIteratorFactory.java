/*
 * Picks the KeyReadIterator subclass for a source database type; OB_MYSQL and MYSQL share one
 * implementation.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.enums.DatasourceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyReadIteratorFactory {

    private static final Logger log = LoggerFactory.getLogger(KeyReadIteratorFactory.class);

    public static KeyReadIterator getKeyReadIterator(DatasourceType dbType) {
        KeyReadIterator keyReadIterator = null;
        switch (dbType) {
            case OB_MYSQL:
            case MYSQL:
                keyReadIterator = new MysqlKeyReadIterator();
                break;
            case ORACLE:
                keyReadIterator = new OracleKeyReadIterator();
                break;
            case OB_ORACLE:
                keyReadIterator = new ObOracleKeyReadIterator();
                break;
            case POSTGRESQL:
                keyReadIterator = new PostgresKeyReadIterator();
                break;
            // Any other type only logs a warning, so the method returns null.
            default:
                log.warn("Invalid database type={}",dbType);
        }
        return keyReadIterator;
    }
}
