/*
 * Stand-in for the INTERVAL YEAR TO MONTH type of the distributed database's JDBC driver, which is
 * not served. The Oracle driver's type of the same shape does the work: it parses "[+|-]Y-M"
 * (months 0 to 11), e.g. "+01-02", and gives back its plain form "1-2".
 */
package com.veldevel.jdbc.extend.datatype;

public class INTERVALYM {

    private final oracle.sql.INTERVALYM value;

    public INTERVALYM(String value) {
        this.value = new oracle.sql.INTERVALYM(value);
    }

    public String stringValue() {
        return value.stringValue();
    }
}
