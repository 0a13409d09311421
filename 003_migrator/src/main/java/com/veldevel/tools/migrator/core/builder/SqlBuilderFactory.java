/*
 * Maps a datasource type to a newly created SQL builder for that dialect. Each caller therefore
 * gets its own builder, and the per-query fields set on it are not shared.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlBuilderFactory {

    private static final Logger log = LoggerFactory.getLogger(SqlBuilderFactory.class);

    // 根据传入的数据源类型获取对应的 SQL 构建器。
    public static AbstractSqlBuilder getSqlBuilder(DatasourceType datasourceType) {
        AbstractSqlBuilder abstractSqlBuilder = null;
        // OB_MYSQL, MYSQL, ORACLE, OB_ORACLE and POSTGRESQL each get their own builder class. Any
        // other type is logged and rejected with INVALID_DATABASE_TYPE, and a null type fails at
        // the switch with a NullPointerException.
        switch (datasourceType) {
            case OB_MYSQL:
                abstractSqlBuilder = new ObMysqlSqlBuilder();
                break;
            case MYSQL:
                abstractSqlBuilder = new MysqlSqlBuilder();
                break;
            case ORACLE:
                abstractSqlBuilder = new OracleSqlBuilder();
                break;
            case OB_ORACLE:
                abstractSqlBuilder = new ObOracleSqlBuilder();
                break;
            case POSTGRESQL:
                abstractSqlBuilder = new PostgresSqlBuilder();
                break;
            default:
                log.warn(String.format("not support database type : [%s] at get sql builder", datasourceType.toString()));
                throw new DefinedException(ErrorCode.INVALID_DATABASE_TYPE, String.format("not support database type : [%s] at get sql builder", datasourceType.toString()));
        }
        return abstractSqlBuilder;
    }
}
