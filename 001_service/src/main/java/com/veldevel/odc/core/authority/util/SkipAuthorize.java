package com.veldevel.odc.core.authority.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose calls need no authorization check; the value says why.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SkipAuthorize {
    /**
     * The reason has no default, so every use of the annotation must state one.
     */
    String value();
}
