package com.veldevel.tools.loaddump.manager;

import com.veldevel.tools.loaddump.function.context.ControlContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the control context of each table a load works on, by database and table name.
 */
public class ControlManager {

    private final Map<String, ControlContext> contexts = new HashMap<>();

    public static ControlManager newInstance() {
        return new ControlManager();
    }

    /**
     * The key joins database and table with a dot, e.g. db.t. LoadClient looks contexts up by
     * unquoted names, so register them unquoted.
     */
    public void register(String database, String table, ControlContext context) {
        contexts.put(database + "." + table, context);
    }

    /**
     * The context registered for the table; a table registered with none gets a fresh one.
     */
    public ControlContext getContext(String database, String table) {
        return contexts.computeIfAbsent(database + "." + table, key -> new ControlContext());
    }
}
