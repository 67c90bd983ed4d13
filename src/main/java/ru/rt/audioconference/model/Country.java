/*
 * Country caption with its cities; toString returns only the caption.
 */
package ru.rt.audioconference.model;

public class Country {

    public String caption;
    public City[] cities;

    @Override
    public String toString() {
        return caption;
    }
}
