/*
 * Public-field snapshot of a conference's live state: ids, active and lock flags, description,
 * parent id, duration and its list of CallMonitor entries. toString includes the list, each entry
 * printed by CallMonitor.toString.
 */
package ru.rt.audioconference.model;

import java.util.ArrayList;

public class ConferenceMonitor {

    public String id;
    public boolean active;
    public String desc;
    public String parentId;
    public ArrayList<CallMonitor> calls;
    public long confId;
    public long duration;
    public boolean lock;

    @Override
    public String toString() {
        return "ConferenceMonitor{" +
                "id='" + id + '\'' +
                ", active=" + active +
                ", desc='" + desc + '\'' +
                ", parentId='" + parentId + '\'' +
                ", calls=" + calls +
                ", confId=" + confId +
                ", duration=" + duration +
                ", lock=" + lock +
                '}';
    }
}
