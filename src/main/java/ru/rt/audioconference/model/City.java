/*
 * Named city with its offset string; toString returns only the name.
 */
package ru.rt.audioconference.model;

public class City {

    public String name;
    public String offset;

    @Override
    public String toString() {
        return name;
    }
}
