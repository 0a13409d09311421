package com.veldevel.tools.migrator.common.configure;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.datasource.fs.FileFormat;

import lombok.Data;

/**
 * Where a job reads or writes: a database (type, url or host/port, schema, account, pool and load
 * limits) or a file system (host is the directory URI, e.g. file:///tmp/archive/, plus the object
 * storage region and keys).
 */
@Data
public class DataSourceInfo {
    private DatasourceType type;

    // 数据库连接信息；url 为空时由 host、port、schema（Oracle 为 databaseName）拼出
    private String url;
    private String host;
    /**
     * An int, so an unset port reads as 0 rather than null.
     */
    private int port;
    private String databaseName;
    private String schema;
    private String username;
    private String password;

    // 连接池最大连接数
    private int connectionCount = 20;
    // 单位：秒
    private int queryTimeout = 60;

    // 负载限流：会话占比超过 sessionLimitRatio(%) 时等待 sleepTime 秒
    private boolean enabledLimit = false;
    private int sleepTime = 10;
    private int sessionLimitRatio = 80;

    // 文件系统 / 对象存储
    private FileFormat fileFormat = FileFormat.CSV;
    private String defaultCharset = "UTF-8";
    private String region;
    private String accessKey;
    private String secretKey;
}
