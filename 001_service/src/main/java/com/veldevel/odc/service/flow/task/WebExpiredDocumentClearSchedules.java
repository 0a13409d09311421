/*
 * Loads the inherited ExpiredDocumentClearSchedules unchanged as Spring configuration only when
 * the annotated profile is active.
 */
package com.veldevel.odc.service.flow.task;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({"alipay"})
public class WebExpiredDocumentClearSchedules extends ExpiredDocumentClearSchedules {
}
