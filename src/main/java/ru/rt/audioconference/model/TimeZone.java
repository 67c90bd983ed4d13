/*
 * GMT label paired with an array of zone names; toString prints both for logging.
 */
package ru.rt.audioconference.model;

import java.util.Arrays;

public class TimeZone {

    public String gmt;
    public String[] name;

    @Override
    public String toString() {
        return "TimeZone{" +
                "gmt='" + gmt + '\'' +
                ", name=" + Arrays.toString(name) +
                '}';
    }
}
