/*
 * Wraps a Hadoop FileSystem built from a DataSourceInfo. init builds a Configuration that maps the
 * local scheme to LocalFileSystem and every listed object-storage scheme to the S3A client. For
 * object-storage types it also adds the endpoint, credentials and connection limits. It then opens
 * the file system at the URI held in the host field. get builds it on first use and close releases
 * it.
 */
package com.veldevel.tools.migrator.datasource.fs;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.s3a.S3AFileSystem;

public class FileSystemAdapter {
    /**
     * Each pattern has one {0} slot, which MessageFormat fills with the region string.
     */
    private static final String COS_ENDPOINT_PATTERN = "cos.{0}.myqcloud.com";
    private static final String OBS_ENDPOINT_PATTERN = "obs.{0}.myhuaweicloud.com";
    private static final String OSS_ENDPOINT_PATTERN = "oss-{0}.aliyuncs.com";
    private static final String S3_ENDPOINT_GLOBAL_PATTERN = "s3.{0}.amazonaws.com";
    private static final String S3_ENDPOINT_CN_PATTERN = "s3.{0}.amazonaws.com.cn";
    private DataSourceInfo dataSourceInfo;
    /**
     * Null until init runs; get and close both test for that.
     */
    private FileSystem fileSystem;

    public FileSystemAdapter(DataSourceInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }

    public void init() {
        Configuration fsConf = new Configuration();
        // Paths with no scheme resolve against the local file system.
        fsConf.set("fs.defaultFS", "file:///");
        fsConf.set("fs.file.impl", LocalFileSystem.class.getName());
        fsConf.set("fs.s3a.impl", S3AFileSystem.class.getName());
        // Every object-storage scheme below goes to S3AFileSystem, so the fs.s3a.* settings apply
        // whichever scheme the host URI uses.
        fsConf.set("fs.s3.impl", S3AFileSystem.class.getName());
        fsConf.set("fs.obs.impl", S3AFileSystem.class.getName());
        fsConf.set("fs.oss.impl", S3AFileSystem.class.getName());
        fsConf.set("fs.cos.impl", S3AFileSystem.class.getName());
        fsConf.set("fs.cosn.impl", S3AFileSystem.class.getName());
        // Endpoint and keys are set only for object-storage types; local sources get none of the
        // fs.s3a.* values.
        if (dataSourceInfo.getType().isObjectStorage()) {
            fsConf.set("fs.s3a.endpoint",
                    getEndPointByRegion(dataSourceInfo.getType(), dataSourceInfo.getRegion()));
            fsConf.set("fs.s3a.access.key", dataSourceInfo.getAccessKey());
            fsConf.set("fs.s3a.secret.key", dataSourceInfo.getSecretKey());
            // Caps request attempts at 3 and connection setup at 5000, and allows up to 16384
            // pooled connections.
            fsConf.set("fs.s3a.attempts.maximum", "3");
            fsConf.set("fs.s3a.connection.establish.timeout", "5000");
            fsConf.set("fs.s3a.connection.maximum", "16384");
        }
        try {
            // Both a malformed host URI and an I/O failure end in the catch below and are rethrown
            // as UnExpectedException.
            fileSystem = FileSystem.get(new URI(dataSourceInfo.getHost()), fsConf);
        } catch (Exception e) {
            throw new UnExpectedException();
        }
    }

    /**
     * Turns a storage type and region into an endpoint host. Any type other than COS, OSS, OBS or
     * S3A is rejected with IllegalArgumentException.
     */
    private static String getEndPointByRegion(DatasourceType type, String region) {
        switch (type) {
            case COS:
                return MessageFormat.format(COS_ENDPOINT_PATTERN, region);
            case OSS:
                return MessageFormat.format(OSS_ENDPOINT_PATTERN, region);
            case OBS:
                return MessageFormat.format(OBS_ENDPOINT_PATTERN, region);
            case S3A:
                // A region such as "cn-north-1" selects the pattern with the .cn suffix, while
                // "us-east-1" selects the global one.
                if (region.startsWith("cn-")) {
                    return MessageFormat.format(S3_ENDPOINT_CN_PATTERN, region);
                } else {
                    return MessageFormat.format(S3_ENDPOINT_GLOBAL_PATTERN, region);
                }
            default:
                throw new IllegalArgumentException("regionToEndpoint is not applicable for storageType " + type);
        }
    }

    /**
     * Lazy: the first call runs init and later calls return the same instance. Calling
     * setDataSourceInfo after that does not rebuild it.
     */
    public FileSystem get() {
        if (fileSystem == null) {
            this.init();
        }
        return fileSystem;
    }

    public void close() throws IOException {
        // Does nothing if get or init never ran.
        if (fileSystem != null) {
            fileSystem.close();
        }
    }

    public DataSourceInfo getDataSourceInfo() {
        return dataSourceInfo;
    }

    public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }
}
