package com.veldevel.odc.service.objectstorage.cloud;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.service.objectstorage.cloud.client.CloudClient;
import com.veldevel.odc.service.objectstorage.cloud.model.CloudEnvConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration.CloudProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Object storage clients; in the cloud environment (odc.iam.auth.type=obcloud) also its own
 * storage, from the odc.cloud.object-storage settings.
 */
@Configuration
public class CloudResourceConfigurations {

    /**
     * All three beans exist only with odc.iam.auth.type=obcloud; otherwise none of them is
     * created.
     */
    @Bean
    @ConditionalOnProperty(value = "odc.iam.auth.type", havingValue = "obcloud")
    @ConfigurationProperties(prefix = "odc.cloud.object-storage")
    public ObjectStorageConfiguration objectStorageConfiguration() {
        // Spring binds the odc.cloud.object-storage settings onto this object after it is
        // returned, so it is empty at this point.
        return new ObjectStorageConfiguration();
    }

    @Bean
    @ConditionalOnProperty(value = "odc.iam.auth.type", havingValue = "obcloud")
    public CloudEnvConfigurations cloudEnvConfigurations(ObjectStorageConfiguration objectStorageConfiguration) {
        // Hands out the bound configuration bean itself.
        return () -> objectStorageConfiguration;
    }

    /**
     * Builds an S3 API client for the configured storage: at its endpoint when one is given, else
     * at the provider's address for the region.
     */
    @Bean
    @ConditionalOnProperty(value = "odc.iam.auth.type", havingValue = "obcloud")
    public CloudClient cloudClient(CloudEnvConfigurations cloudEnvConfigurations) {
        ObjectStorageConfiguration configuration = cloudEnvConfigurations.getObjectStorageConfiguration();
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(configuration.getAccessKeyId(), configuration.getAccessKeySecret())))
                // S3-compatible stores are addressed by path; the S3 interface of ALIBABA_CLOUD takes only
                // the bucket in the host name
                .withPathStyleAccessEnabled(configuration.getCloudProvider() != CloudProvider.ALIBABA_CLOUD);
        // An explicit endpoint is used as given, and the region then serves only for request
        // signing.
        if (StringUtils.isNotBlank(configuration.getEndpoint())) {
            builder.withEndpointConfiguration(
                    new EndpointConfiguration(configuration.getEndpoint(), configuration.getRegion()));
        } else {
            // Without an endpoint, the SDK derives the provider's address from the region.
            builder.withRegion(configuration.getRegion());
        }
        // Built once, with static keys read from the configuration at startup.
        return new CloudClient(builder.build());
    }
}
