/*
 * Stand-in for the INTERVAL YEAR TO MONTH type of the distributed database's JDBC driver, which is
 * not served. It keeps the textual value, e.g. "1-2" for 1 year 2 months; issue 6 completes it.
 */
package com.veldevel.jdbc.extend.datatype;

public class INTERVALYM {

    private final String value;

    public INTERVALYM(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }
}
