/*
 * Wraps an array of Call records in field row, and toString prints each element.
 */
package ru.rt.audioconference.model;

import java.util.Arrays;

public class CallsDone {

    public Call[] row;

    @Override
    public String toString() {
        return "CallsDone{" +
                "row=" + Arrays.toString(row) +
                '}';
    }
}
