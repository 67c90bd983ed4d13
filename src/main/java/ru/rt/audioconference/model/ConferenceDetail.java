/*
 * Holds an array of Conference objects in field row, and toString prints each one.
 */
package ru.rt.audioconference.model;

import java.util.Arrays;

public class ConferenceDetail {

    public Conference[] row;

    @Override
    public String toString() {
        return "ConferenceDetail{" +
                "row=" + Arrays.toString(row) +
                '}';
    }
}
