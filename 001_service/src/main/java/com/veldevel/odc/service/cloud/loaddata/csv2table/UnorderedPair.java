/*
 * Map key holding two values whose order does not matter, so (a, b) and (b, a) find the same
 * entry.
 */
package com.veldevel.odc.service.cloud.loaddata.csv2table;

import lombok.AllArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class UnorderedPair<L, R> {
    public L left;
    public R right;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UnorderedPair<?, ?> that = (UnorderedPair<?, ?>) o;
        // Fields are compared by identity, which suits the enum constants used as keys.
        return (left == that.left && right == that.right)
                || (left == that.right && right == that.left);
    }

    @Override
    public int hashCode() {
        // Adding the hashes makes the result independent of order, as equals requires; a null side
        // adds nothing.
        if (left == null && right == null) {
            return 1;
        }
        if (left == null) {
            return right.hashCode() + 1;
        }
        if (right == null) {
            return left.hashCode() + 1;
        }
        return left.hashCode() + right.hashCode() + 1;
    }
}
