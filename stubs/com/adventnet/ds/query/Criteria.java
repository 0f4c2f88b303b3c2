// Stand-in of the host server's query criteria: comparators 0 equal, 4 greater or equal,
// 6 less or equal and 8 in, combined with and. Numbers compare as longs.
package com.adventnet.ds.query;

import java.util.Map;
import java.util.Objects;

import com.adventnet.persistence.Row;

public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, null, null);
    }

    private Criteria(Column column, Object value, int comparator, Criteria left, Criteria right) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return new Criteria(null, null, -1, this, other);
    }

    public boolean matches(Map<String, Row> tuple) {
        if (left != null) {
            return left.matches(tuple) && right.matches(tuple);
        }
        Object actual = column.evaluate(tuple);
        if (actual == null) {
            return false;
        }
        // Only comparators 0, 4, 6 and 8 are handled here and any other throws, while the host's
        // criteria support more, such as not equal; or() is also absent.
        switch (comparator) {
            case 0:
                return same(actual, value);
            case 4:
                return ((Number) actual).longValue() >= ((Number) value).longValue();
            case 6:
                return ((Number) actual).longValue() <= ((Number) value).longValue();
            case 8:
                for (Object candidate : (Object[]) value) {
                    if (same(actual, candidate)) {
                        return true;
                    }
                }
                return false;
            default:
                throw new UnsupportedOperationException("comparator " + comparator);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }

    @Override
    public String toString() {
        if (left != null) {
            return "(" + left + " AND " + right + ")";
        }
        String op = comparator == 0 ? " = " : comparator == 4 ? " >= " : comparator == 6 ? " <= " : comparator == 8 ? " IN " : " ?" + comparator + " ";
        return column + op + (value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
    }
}
