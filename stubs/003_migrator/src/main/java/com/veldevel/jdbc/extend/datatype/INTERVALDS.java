/*
 * Stand-in for the INTERVAL DAY TO SECOND type of the distributed database's JDBC driver, which is
 * not served. The Oracle driver's type of the same shape does the work: it parses
 * "[+|-]D H:M:S[.F]" (hours 0 to 23), e.g. "+01 02:03:04.500000", and gives back its plain form
 * "1 2:3:4.5".
 */
package com.veldevel.jdbc.extend.datatype;

public class INTERVALDS {

    private final oracle.sql.INTERVALDS value;

    public INTERVALDS(String value) {
        this.value = new oracle.sql.INTERVALDS(value);
    }

    public String stringValue() {
        return value.stringValue();
    }
}
