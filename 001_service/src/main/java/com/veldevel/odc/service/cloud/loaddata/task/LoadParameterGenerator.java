/*
 * Builds the LoadParameter for a CSV import from cloud object storage into one database table.
 * Every value comes from the LoadDataConfiguration, and everything is written into a new
 * LoadParameter. generate sets the fixed options first, then calls four setters in turn: CSV
 * format, database connection, storage source and column mapping. Each setter writes its own
 * fields of the parameter. Identifier quoting follows the connection's dialect: MySQL quoting for
 * MySQL dialects and Oracle quoting for all others. Each call to generate returns a new parameter
 * with its own ControlManager.
 */
package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.cloud.loaddata.model.DBConnectionCredential;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.cloud.loaddata.model.ObjectStorageCredential;
import com.veldevel.odc.service.cloud.loaddata.model.SimpleCsvConfig;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.connection.model.OBTenantEndpoint;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;
import com.veldevel.tools.loaddump.common.enums.DataFormat;
import com.veldevel.tools.loaddump.common.enums.ObjectType;
import com.veldevel.tools.loaddump.common.model.LoadParameter;
import com.veldevel.tools.loaddump.common.model.MapObject;
import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.OssStorageConfig;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.S3StorageConfig;
import com.veldevel.tools.loaddump.function.context.ControlContext;
import com.veldevel.tools.loaddump.manager.ControlManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoadParameterGenerator {

    private final LoadDataConfiguration config;
    private final String logPath;

    public LoadParameterGenerator(LoadDataConfiguration config, String logPath) {
        this.config = config;
        this.logPath = logPath;
    }

    public LoadParameter generate() {
        LoadParameter parameter = new LoadParameter();
        // The same logPath serves as both the log location and the file path of the load.
        parameter.setLogPath(logPath);
        parameter.setFilePath(logPath);
        // The choice is binary: stopWhenError gives an error limit of 0 and anything else gives
        // -1, so no configured count is ever passed through.
        parameter.setMaxErrors(config.isStopWhenError() ? 0 : -1);
        parameter.setDataFormat(DataFormat.CSV);
        parameter.setFileSuffix(DataFormat.CSV.getDefaultFileSuffix());
        setCsvConfig(parameter);
        setConnectionInfo(parameter);
        setResourceInfo(parameter);
        setCsvMapping(parameter);
        return parameter;
    }

    private void setCsvConfig(LoadParameter parameter) {
        // for csv load, the external should always be true
        parameter.setExternal(true);
        SimpleCsvConfig csvConfig = config.getResource().getCsvConfig();
        parameter.setColumnSeparator(csvConfig.getFieldSeparator());
        parameter.setColumnDelimiter(csvConfig.getColumnDelimiter());
        parameter.setSkipHeader(csvConfig.isSkipHeader());
        parameter.setEscapeCharacter(csvConfig.getEscapeChar());

        // turn escaped "\n" and "\r" sequences into the real characters
        String lineSeparator = csvConfig.getLineSeparator();
        // A backslash only raises a flag and is itself dropped. The next character then gives CR
        // for 'r', LF for 'n' and nothing for anything else. So the four typed characters \r\n
        // give CR LF, a\tb gives ab, and a trailing backslash vanishes. A backslash right after
        // another one just keeps the flag set. The configured separator must be non-null, or
        // length() throws.
        StringBuilder realLineSeparator = new StringBuilder();
        int length = lineSeparator.length();
        boolean transferFlag = false;
        for (int i = 0; i < length; i++) {
            char item = lineSeparator.charAt(i);
            if (item == '\\') {
                transferFlag = true;
                continue;
            }
            if (transferFlag) {
                if (item == 'n') {
                    realLineSeparator.append('\n');
                } else if (item == 'r') {
                    realLineSeparator.append('\r');
                }
                transferFlag = false;
                continue;
            }
            realLineSeparator.append(item);
        }
        parameter.setLineSeparator(realLineSeparator.toString());
    }

    private void setConnectionInfo(LoadParameter parameter) {
        parameter.setNoSys(true);
        DBConnectionCredential credential = config.getConnectionCredential();
        parameter.setPassword(credential.getPassword());
        parameter.setCluster(credential.getInstanceId());
        parameter.setTenant(credential.getTenantId());
        ConnectionConfig connectionConfig = credential.getConnectionConfig();
        parameter.setHost(connectionConfig.getHost());
        parameter.setPort(connectionConfig.getPort());
        OBTenantEndpoint endpoint = connectionConfig.getEndpoint();
        if (Objects.nonNull(endpoint)) {
            String proxyHost = endpoint.getProxyHost();
            Integer proxyPort = endpoint.getProxyPort();
            // A SOCKS proxy is set only when the endpoint exists with both a non-blank host and a
            // port; either one alone leaves the proxy unset.
            if (StringUtils.isNotBlank(proxyHost) && Objects.nonNull(proxyPort)) {
                parameter.setSocksProxyHost(proxyHost);
                parameter.setSocksProxyPort(proxyPort.toString());
            }
        }
        // MySQL dialects pass the user and connectDatabaseName as given and quote only
        // databaseName. Every other dialect quotes all three. For example, database db1 under
        // MySQL yields a quoted databaseName while connectDatabaseName stays db1.
        if (config.getConnectionCredential().getConnectType().getDialectType().isMysql()) {
            parameter.setUser(credential.getUsername());
            parameter.setDatabaseName(quote(config.getDatabase()));
            parameter.setConnectDatabaseName(config.getDatabase());
        } else {
            parameter.setUser(quote(credential.getUsername()));
            parameter.setDatabaseName(quote(config.getDatabase()));
            parameter.setConnectDatabaseName(quote(config.getDatabase()));
        }
    }

    private void setResourceInfo(LoadParameter parameter) {
        LoadDataResource resource = config.getResource();
        ObjectStorageCredential credential = resource.getCredential();
        BaseStorageConfig storageConfig;
        // Any provider other than ALIBABA_CLOUD takes the S3 path. That path uses the endpoint of an
        // S3-compatible store when one is given, as the preview did, else the region; OSS uses the
        // endpoint.
        if (credential.getProvider() == ObjectStorageConfiguration.CloudProvider.ALIBABA_CLOUD) {
            // The OSS builder takes no region. Both builders use the access key pair and the
            // bucket, and they pass the object key as the path.
            storageConfig = OssStorageConfig.builder()
                    .accessKey(credential.getAccessKeyId())
                    .secretKey(credential.getAccessKeySecret())
                    .bucket(credential.getBucket())
                    .path(credential.getKey())
                    .endpoint(credential.getEndpoint())
                    .build();
        } else {
            storageConfig = S3StorageConfig.builder()
                    .accessKey(credential.getAccessKeyId())
                    .secretKey(credential.getAccessKeySecret())
                    .bucket(credential.getBucket())
                    .path(credential.getKey())
                    .endpoint(credential.getEndpoint())
                    .region(credential.getRegion())
                    .build();
        }
        parameter.setStorageConfig(storageConfig);
    }

    private void setCsvMapping(LoadParameter parameter) {
        // The table whitelist holds the quoted table name. The column mapping and the control
        // registration below use the raw name.
        parameter.getWhiteListMap().put(ObjectType.TABLE, Collections.singleton(quote(config.getTable())));
        List<ColumnPreview> columns = config.getColumns();
        // LinkedHashMap keeps entries in list order. A repeated name keeps its first position but
        // takes the later value, because put on an existing key does not move it.
        Map<String, MapObject> csvMapping = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            ColumnPreview column = columns.get(i);
            // A destination position of -1 means the column is skipped; otherwise it is the source
            // CSV index, and the place in the list is the insert order. Example: a(dest 0), b(-1),
            // c(dest 1) maps a to (0,0) and c to (2,1). Duplicate names keep the last entry.
            if (column.getDestColumnPosition() != -1) {
                csvMapping.put(column.getName(), new MapObject(i, column.getDestColumnPosition()));
            }
        }
        parameter.getColumnNameMapping().put(config.getTable(), csvMapping);
        // Each parameter gets a fresh ControlManager holding one default ControlContext, keyed by
        // the raw database and table names.
        ControlManager controlManager = ControlManager.newInstance();
        controlManager.register(config.getDatabase(), config.getTable(), new ControlContext());
        parameter.setControlManager(controlManager);
    }

    /**
     * Reads the dialect from the credential on every call. MySQL dialects get MySQL identifier
     * quoting and every other dialect gets Oracle quoting.
     */
    private String quote(String val) {
        DialectType dialectType = config.getConnectionCredential().getConnectType().getDialectType();
        if (dialectType.isMysql()) {
            return StringUtils.quoteMysqlIdentifier(val);
        }
        return StringUtils.quoteOracleIdentifier(val);
    }
}
