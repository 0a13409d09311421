/*
 * Lists the two comparison modes the checker can run in.
 */
package com.veldevel.tools.migrator.task;

// checker 比对模式
public enum CheckMode {
    SCAN,
    MULTIPLE_GET,
}
