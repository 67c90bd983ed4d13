/*
 * Reads, adds and deletes entries in the device calendar through the calendar content provider,
 * using the content resolver of the Activity passed to the constructor. The constructor loads the
 * list of named calendars once, and getCalendars returns that snapshot. addEvent and removeEvent
 * take a calendar id of the kind this list holds. addEvent returns the new event's URI, which
 * addReminder needs in order to attach a reminder. removeEvent finds events by matching their
 * fields exactly and deletes each match by id.
 */
package ru.rt.audioconference.tool;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AndroidCalendar {
  /**
   * Holds one calendar row's _id and name as strings. It is a non-static inner class, so each
   * instance belongs to an AndroidCalendar.
   */
  public class CalendarInfo {
    public String id, name;

    @Override
    public String toString() {
      return "CalendarInfo{" +
          "id='" + id + '\'' +
          ", name='" + name + '\'' +
          '}';
    }
  }

  private Activity mActivity;
  private List<CalendarInfo> mCalendars;

  /**
   * Base URI of the calendar provider. The calendars and events paths are appended to it, while
   * reminders use the full URI below.
   */
  private String mCalendarUri = "content://com.android.calendar";
  private String mRemindersUri = "content://com.android.calendar/reminders";

  public AndroidCalendar(Activity activity) {
    mCalendars = new ArrayList<CalendarInfo>();
    mActivity = activity;
    String[] projection = new String[] {
        "_id", "name"
    };
    Uri calendars = Uri.parse(mCalendarUri + "/calendars");
    Cursor managedCursor =
        mActivity.getContentResolver().query(calendars, projection, null, null, null);

    // A null cursor or an empty result leaves the list empty.
    if (managedCursor != null && managedCursor.moveToFirst()) {
      int nameColumn = managedCursor.getColumnIndex("name");
      int idColumn = managedCursor.getColumnIndex("_id");
      do {
        String calendarName = managedCursor.getString(nameColumn);

        // Rows with a null name are skipped, so unnamed calendars never appear in getCalendars.
        if (calendarName != null) {
          CalendarInfo calendar = new CalendarInfo();
          calendar.id = managedCursor.getString(idColumn);
          calendar.name = calendarName;
          mCalendars.add(calendar);
          Log.d("cal", "name: " + calendar.name + " id: " + calendar.id);
        }
      } while (managedCursor.moveToNext());
    }
    // This check is separate from the loop so that a non-null cursor with no rows is still closed.
    if (managedCursor != null) {
      managedCursor.close();
    }
  }

  /**
   * Returns the list field built in the constructor. It stays empty if the query returned no named
   * calendars.
   */
  public List<CalendarInfo> getCalendars() {
    return mCalendars;
  }

  public Uri addEvent(String calId, String title, String description, String location, Date start,
      Date end) {
    ContentValues values = new ContentValues();
    // The device's zone id, for example "Europe/Moscow".
    values.put("eventTimezone", TimeZone.getDefault().getID());
    values.put("calendar_id", calId);
    values.put("title", title);

    if (description != null) {
      values.put("description", description);
    }

    if (location != null) {
      values.put("eventLocation", location);
    }
    // Times are stored as epoch milliseconds from Date.getTime. A null start or end leaves that
    // column unset.
    if (start != null) {
      values.put("dtstart", start.getTime());
    }
    if (end != null) {
      values.put("dtend", end.getTime());
    }

    Uri events = Uri.parse(mCalendarUri + "/events");

    Uri event = null;
    // If insert throws, or returns null so that the log call throws, the exception is only logged
    // and null is returned.
    try {
      event = mActivity.getContentResolver().insert(events, values);
      Log.d("CALTEST", event.toString());
    } catch (Exception iae) {
      Log.e("CALTEST", iae.toString());
    }
    return event;
  }

  public Uri addReminder(Uri eventUri, int minutes) {
    // The event id is the last path segment of the URI from addEvent; for example, a URI ending in
    // /events/42 gives 42.
    String eventId = eventUri.getLastPathSegment();

    ContentValues reminderValues = new ContentValues();
    reminderValues.put("minutes", minutes);
    reminderValues.put("event_id", eventId);
    reminderValues.put("method", 1);

    Uri reminderUri = mActivity.getContentResolver().insert(Uri.parse(mRemindersUri), reminderValues);
    Log.d("reminderUri", reminderUri.toString());
    return reminderUri;
  }

  public void removeEvent(String calId, String title, String description, String location, Date start,
      Date end) {
    Uri eventsUri = Uri.parse(mCalendarUri + "/events");

    List<Long> eventsIds = new ArrayList<Long>();
    String[] projection = new String[] {
        "_id"
    };

    Cursor managedCursor;

    // Text values are bound as arguments instead of being concatenated into the query
    List<String> selectionArgs = new ArrayList<String>();
    // calendar_id and title always take part in the filter, and each non-null optional argument
    // adds one more AND clause. For example, passing a description and a start filters on
    // calendar_id, title, description and dtstart.
    String selection = "calendar_id = "+calId+" AND title = ?";
    selectionArgs.add(title);

    if (description != null) {
      selection += " AND description = ?";
      selectionArgs.add(description);
    }

    if (location != null) {
      selection += " AND eventLocation = ?";
      selectionArgs.add(location);
    }

    // Times must equal the stored epoch milliseconds exactly, so an event whose start differs by
    // one millisecond is not matched.
    if (start != null) {
      selection += " AND dtstart = "+start.getTime();
    }

    if (end != null) {
      selection += " AND dtend = "+ end.getTime();
    }

    managedCursor = mActivity.getContentResolver().query(eventsUri, projection, selection,
        selectionArgs.toArray(new String[selectionArgs.size()]), null);

    if (managedCursor != null && managedCursor.moveToFirst()) {
      int idColumn = managedCursor.getColumnIndex("_id");
      do {
        long event_id = (managedCursor.getLong(idColumn));

        eventsIds.add(event_id);
      } while (managedCursor.moveToNext());
    }
    if (managedCursor != null) {
      managedCursor.close();
    }

    // All ids are collected and the cursor is closed before any delete runs. Each match is then
    // removed through its own id URI, and nothing is deleted when no row matched.
    for (Long id : eventsIds) {
      Log.d("cal", "deleting event with id: " + id);
      Uri event_uri = ContentUris.withAppendedId(eventsUri, id);
      mActivity.getContentResolver().delete(event_uri, null, null);
    }
  }
}
