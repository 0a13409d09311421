package com.veldevel.tools.loaddump.function.context;

/**
 * Controls the running load of one table.
 */
public class ControlContext {
}
