package com.veldevel.tools.loaddump.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.veldevel.tools.loaddump.common.enums.DataFormat;
import com.veldevel.tools.loaddump.common.enums.ObjectType;
import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;
import com.veldevel.tools.loaddump.manager.ControlManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * Everything one load needs: the file and its CSV layout, the target database, and which tables
 * and columns to fill.
 */
@Data
public class LoadParameter {
    private String logPath;
    private String filePath;
    /**
     * Bad rows tolerated before the load stops: 0 stops at the first, -1 never stops.
     */
    private long maxErrors;
    private DataFormat dataFormat;
    private String fileSuffix;
    private boolean external;
    /**
     * The field separator, e.g. a comma; the quote character is columnDelimiter.
     */
    private char columnSeparator;
    /**
     * The quote character around field values.
     */
    private char columnDelimiter;
    /**
     * Null means no escape character.
     */
    private Character escapeCharacter;
    private boolean skipHeader;
    /**
     * Handed to the CSV format, but reading splits records at any line end regardless.
     */
    private String lineSeparator;
    private boolean noSys;
    private String host;
    private Integer port;
    private String cluster;
    private String tenant;
    private String user;
    private String password;
    /**
     * Put into the insert as given, so it must come quoted; contexts are looked up by its unquoted
     * form.
     */
    private String databaseName;
    private String connectDatabaseName;
    private String socksProxyHost;
    private String socksProxyPort;
    private BaseStorageConfig storageConfig;
    /**
     * Lives in the process that runs the load, so it is not sent along with the load.
     */
    @JsonIgnore
    private ControlManager controlManager;
    /**
     * Table names under TABLE come quoted; columnNameMapping is keyed by the unquoted name.
     */
    private Map<ObjectType, Set<String>> whiteListMap = new HashMap<>();
    /**
     * Table name, then column name, to its mapping.
     */
    private Map<String, Map<String, MapObject>> columnNameMapping = new HashMap<>();
}
