package com.veldevel.odc.service.dispatch;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Gives the HTTP request that the current thread serves.
 */
public class DefaultHttpRequestProvider {

    /**
     * Null when the current thread serves no request.
     */
    public HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // On a thread serving no request, or with non-servlet request attributes, there is no
        // request, so the result is null.
        return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest()
                : null;
    }
}
