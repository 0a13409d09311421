/*
 * Exposes DefaultHttpRequestProvider unchanged as a Spring component only when the annotated
 * profile is active.
 */
package com.veldevel.odc.service.dispatch;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile(value = {"alipay"})
public class WebHttpRequestProvider extends DefaultHttpRequestProvider {

}
