/*
 * One selectable zone holding an id, a GMT label and a name. toString joins the label and the name
 * with a space.
 */
package ru.rt.audioconference.model;

public class TimeZoneItem {

    public int id;
    public String gmt;
    public String name;

    public TimeZoneItem(int id, String gmt, String name) {
        this.id = id;
        this.gmt = gmt;
        this.name = name;
    }

    @Override
    public String toString() {
        return gmt + " " + name;
    }
}
