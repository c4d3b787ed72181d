/*
 * Lists the column kinds and maps their lowercase text names to constants.
 */
package ru.calrarix.chart.vo;

import java.io.Serializable;

public enum ColumnType implements Serializable {
    LINE("line"), AREA("area"), BAR("bar"), X("x");
    private final String name;

    ColumnType(String name) {
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive; an unknown name or null throws a RuntimeException
     * whose message is the given text.
     */
    public static ColumnType from(String t) {
        for (ColumnType columnType : ColumnType.values()) {
            if (columnType.name.equals(t)) {
                return columnType;
            }
        }
        throw new RuntimeException(t);
    }

    private static class SimpleValuePrinter implements ValuePrinter {
        @Override
        public String print(Long value) {
            return value.toString();
        }
    }

    public interface ValuePrinter {
        String print(Long value);
    }
}
