/*
 * Stand-in for S3-compatible object storage: s3proxy serving a folder, where <folder>/<bucket>/<key>
 * is the object <key> of bucket <bucket>. Tests start it in-process; for a manual run:
 *   mvn -B -pl 001_service test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.veldevel.odc.stub.S3StandIn -Dexec.args="9000 ./s3-data"
 * It signs with access key "local-access-key" and secret "local-secret-key".
 */
package com.veldevel.odc.stub;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

public class S3StandIn {

    /**
     * Only this fixed key pair signs requests here, unlike S3, where each account and user has
     * keys of its own.
     */
    public static final String ACCESS_KEY = "local-access-key";
    public static final String SECRET_KEY = "local-secret-key";

    /**
     * Serves the folder on 127.0.0.1 at the port, or at a free port for 0; getPort() tells which.
     */
    public static S3Proxy start(int port, File folder) throws Exception {
        folder.mkdirs();
        Properties properties = new Properties();
        properties.setProperty("jclouds.filesystem.basedir", folder.getAbsolutePath());
        BlobStoreContext context = ContextBuilder.newBuilder("filesystem")
                .credentials(ACCESS_KEY, SECRET_KEY)
                .overrides(properties)
                .build(BlobStoreContext.class);
        S3Proxy proxy = S3Proxy.builder()
                .blobStore(context.getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:" + port))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
                .build();
        proxy.start();
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
        return proxy;
    }

    public static void main(String[] args) throws Exception {
        S3Proxy proxy = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
                new File(args.length > 1 ? args[1] : "./s3-data"));
        System.out.println("S3 stand-in listening on http://127.0.0.1:" + proxy.getPort());
        Thread.currentThread().join();
    }
}
