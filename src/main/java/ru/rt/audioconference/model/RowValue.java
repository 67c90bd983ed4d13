/*
 * Array of Value entries, each wrapping one String in field value. The outer toString prints the
 * entries through Arrays.toString.
 */
package ru.rt.audioconference.model;

import java.util.Arrays;

public class RowValue {

    public Value[] row;

    @Override
    public String toString() {
        return "RowValue{" +
                "row=" + Arrays.toString(row) +
                '}';
    }

    public static class Value {

        public String value;

        @Override
        public String toString() {
            return "Value{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }
}
