/*
 * Collects SQL text in one StringBuilder: append adds raw text, identifier adds a name quoted by
 * the subclass's quote, and toString returns all text so far; both adders return the builder for
 * chaining.
 */
package com.veldevel.tools.dbbrowser.util;

/**
 * Builds SQL text, quoting identifiers in the dialect's way.
 */
public abstract class SqlBuilder {

    private final StringBuilder sb = new StringBuilder();

    public SqlBuilder append(String str) {
        sb.append(str);
        return this;
    }

    public SqlBuilder identifier(String identifier) {
        sb.append(quote(identifier));
        return this;
    }

    protected abstract String quote(String identifier);

    @Override
    public String toString() {
        return sb.toString();
    }
}
