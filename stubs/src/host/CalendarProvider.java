/*
 * Plain stand-in for the host's calendar provider (com.android.calendar): calendars (one to start
 * with), events and reminders.
 */
package host;

public class CalendarProvider extends SqlProvider {

    @Override
    String[] schema() {
        // Events need no columns here. Android's calendar provider refuses an event without
        // dtstart, eventTimezone or calendar_id.
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                        + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)",
                "INSERT INTO calendars (name) VALUES ('Личный')"};
    }
}
