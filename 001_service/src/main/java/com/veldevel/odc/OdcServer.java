package com.veldevel.odc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the service; scanning from this package covers the service and metadb packages.
 */
@EnableScheduling
@SpringBootApplication
public class OdcServer {

    public static void main(String[] args) {
        SpringApplication.run(OdcServer.class, args);
    }
}
