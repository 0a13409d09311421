/*
 * Stand-in for the INTERVAL DAY TO SECOND type of the distributed database's JDBC driver, which is
 * not served. It keeps the textual value, e.g. "1 2:3:4.5"; issue 6 completes it.
 */
package com.veldevel.jdbc.extend.datatype;

public class INTERVALDS {

    private final String value;

    public INTERVALDS(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }
}
