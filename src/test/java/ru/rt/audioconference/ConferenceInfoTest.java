/*
 * Tests the detail screen of a planned conference: the values shown, SMS and email invitations,
 * and a calendar reminder written through AndroidCalendar into the calendar content provider. It
 * also covers delete with its confirm dialog and a server refusal, and navigation to editing and
 * back. List position n opens conference n - 1 of the app's list; the tests pair position 2 with
 * index 1 and position 3 with the third server record.
 */
package ru.rt.audioconference;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import host.AppHost;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.tool.AndroidCalendar;
import ru.rt.audioconference.ui.ConferenceInfoFragment;
import ru.rt.audioconference.ui.ConferenceListFragment;
import ru.rt.audioconference.ui.CreateStep1Fragment;
import ru.rt.audioconference.ui.MainActivity;
import ru.rt.audioconference.ui.SendInviteFragment;
import ru.rt.audioconference.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConferenceInfoTest extends AppTestCase {
    /**
     * The events table of the calendar provider, queried directly to see what the app wrote.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /** Signs in and taps the planned conference at list position {@code position}. */
    private static MainActivity openInfo(int position) {
        MainActivity main = signIn();
        ListView list = ((ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, position), position, 0);
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        return main;
    }

    private static String alertTitle() {
        idle();
        // Idles first so a dialog shown by a pending callback is already the latest one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void showsDetailsAndFavouriteCityTimes() {
        MainActivity main = openInfo(2);
        Conference conference = App.getInstance().getConferences().get(1);
        // The start time is read from the model, and the expected strings come from the same
        // TimeUtils calls, so the checks hold for any seeded time.
        long start = conference.getStartTime();
        assertEquals("Обсуждение бюджета", text(main, R.id.conferenceTitle));
        assertEquals("Петров П.П.", text(main, R.id.conferencePerson));
        assertEquals(TimeUtils.formatCustom(start), text(main, R.id.widget_date));
        // The time widget uses the conference's own zone, GMT+03:00, not the device zone.
        assertEquals(TimeUtils.formatTime(start, "GMT+03:00"), text(main, R.id.widget_time));
        assertEquals("GMT+03:00 Москва", text(main, R.id.widget_timezone));
        assertEquals("1 ч 0 мин", text(main, R.id.conference_duration_value));
        assertEquals("5", text(main, R.id.conference_view_count_person_value));
        // The participant count carries a drawable at compound index 0, the left one.
        assertNotNull(((TextView) main.findViewById(R.id.conference_view_count_person_value)).getCompoundDrawables()[0]);
        assertEquals("654321", text(main, R.id.conference_view_pin_code_conf_value));
        assertEquals("нет", text(main, R.id.conference_view_pin_code_lider_value));
        assertEquals("4321", text(main, R.id.conference_view_pin_code_moderator_value));
        assertShows(main, "Москва, Россия\n" + TimeUtils.formatTime(start, "GMT+3"));
        // New York is five hours behind GMT
        assertShows(main, "Нью-Йорк, США\n" + TimeUtils.formatTime(start - 5 * 3600000L, "GMT"));
    }

    @Test
    public void openListWithoutPinShowsNope() {
        MainActivity main = openInfo(3);
        assertEquals("Квартальный отчёт", text(main, R.id.conferenceTitle));
        assertEquals("нет", text(main, R.id.conference_view_pin_code_conf_value));
        // This conference's count has no left drawable.
        assertNull(((TextView) main.findViewById(R.id.conference_view_count_person_value)).getCompoundDrawables()[0]);
    }

    @Test
    public void invitesBySmsToMembers() {
        MainActivity main = openInfo(2);
        click(main, R.id.invite_members);
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SendInviteFragment.TAG);
        // With no leader PIN, the recipient choice is hidden and the invitation goes to members.
        assertFalse(invite.getDialog().findViewById(R.id.radioGroup).isShown());
        invite.getDialog().findViewById(R.id.send_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: with no number leaves the recipient for the user to pick.
        assertEquals("smsto:", sms.getData().toString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Тема: Обсуждение бюджета\n"));
        assertTrue(body, body.contains("вызов на номер +74951234567\nPIN-код конференции: 654321\n"));
        // The body of a members' invitation has no leader-PIN line.
        assertFalse(body, body.contains("лидера"));
    }

    @Test
    public void invitesLeaderByEmail() {
        server.state().getAsJsonArray("conferences").get(2).getAsJsonObject().addProperty("startType", 1);
        // Both edits are made before sign-in so the first load carries them. With these values,
        // the dialog offers a choice of recipient.
        server.state().getAsJsonArray("conferences").get(2).getAsJsonObject().addProperty("fullPin", "9999");
        MainActivity main = openInfo(3);
        click(main, R.id.invite_members);
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SendInviteFragment.TAG);
        assertTrue(invite.getDialog().findViewById(R.id.radioGroup).isShown());
        invite.getDialog().findViewById(R.id.radioToLeader).performClick();
        invite.getDialog().findViewById(R.id.send_email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Email goes out as ACTION_SEND typed message/rfc822, with the text in EXTRA_TEXT.
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("PIN-код лидера конференции: 9999"));
        // A leader invitation carries the leader PIN and leaves the conference PIN line out.
        assertFalse(text, text.contains("PIN-код конференции"));
    }

    @Test
    public void reminderGoesToTheFirstCalendar() {
        MainActivity main = openInfo(2);
        Conference conference = App.getInstance().getConferences().get(1);
        click(main, R.id.add_reminder);
        assertEquals("Напоминание создано", alertTitle());
        Cursor events = main.getContentResolver().query(EVENTS,
                new String[]{"calendar_id", "title", "eventTimezone", "dtstart", "dtend"}, null, null, null);
        assertTrue(events.moveToFirst());
        // The event went to calendar id 1, the first calendar, in the conference's zone, from the
        // conference start to its finish time.
        assertEquals(1, events.getLong(0));
        assertEquals("Аудиоконференция: Обсуждение бюджета", events.getString(1));
        assertEquals("GMT+03:00", events.getString(2));
        assertEquals(conference.getStartTime(), events.getLong(3));
        assertEquals(conference.getFinishTime(), events.getLong(4));

        // Deleting every calendar makes the second reminder attempt report that there are none.
        main.getContentResolver().delete(Uri.parse("content://com.android.calendar/calendars"), null, null);
        click(main, R.id.add_reminder);
        assertShows(main, "Нет календарей");
    }

    @Test
    public void androidCalendarAddsAndRemovesEvents() {
        MainActivity main = signIn();
        AndroidCalendar calendar = new AndroidCalendar(main);
        // The test environment provides exactly one calendar.
        assertEquals(1, calendar.getCalendars().size());
        assertEquals("Личный", calendar.getCalendars().get(0).name);
        String id = calendar.getCalendars().get(0).id;
        Date start = new Date(1800000000000L);
        // The two dates are 3600000 ms apart, one hour.
        Date end = new Date(1800003600000L);
        Uri event = calendar.addEvent(id, "Созвон", "Описание", null, start, end);
        assertNotNull(calendar.addReminder(event, 15));
        calendar.addEvent(id, "Созвон", "Другое", null, start, end);
        // The two events differ only in description, and removeEvent deletes only the one whose
        // description matches.
        calendar.removeEvent(id, "Созвон", "Описание", null, start, end);
        Cursor left = main.getContentResolver().query(EVENTS, new String[]{"description"}, null, null, null);
        assertEquals(1, left.getCount());
        assertTrue(left.moveToFirst());
        assertEquals("Другое", left.getString(0));
    }

    @Test
    public void deleteAsksThenRemovesOrReportsRefusal() {
        MainActivity main = openInfo(2);
        // the server refuses: it no longer knows the conference
        server.state().getAsJsonArray("conferences").get(1).getAsJsonObject().addProperty("id", 1);
        click(main, R.id.conference_view_delete);
        assertEquals("Удалить конференцию?", alertTitle());
        // Tapping the positive button confirms; the request is only sent after this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "Ошибка сервера".equals(alertTitle());
            }
        });
        assertEquals("Не удалось удалить конференцию",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the app still holds all three conferences.
        assertEquals(3, App.getInstance().getConferences().size());

        // Restoring the id lets the same delete succeed.
        server.state().getAsJsonArray("conferences").get(1).getAsJsonObject().addProperty("id", 34722);
        click(main, R.id.conference_view_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "Конференция удалена".equals(alertTitle());
            }
        });
        // Success removes the conference from the app's list and from the server's, and returns to
        // the conference list.
        assertEquals(2, App.getInstance().getConferences().size());
        assertTrue(shown(main) instanceof ConferenceListFragment);
        assertEquals(2, server.state().getAsJsonArray("conferences").size());
    }

    @Test
    public void editBackAndCloseLeaveTheScreen() {
        MainActivity main = openInfo(2);
        click(main, R.id.conference_view_edit);
        assertTrue(shown(main) instanceof CreateStep1Fragment);
        // Popping the back stack leads from editing back to the info screen, so editing was pushed
        // on top of it.
        main.getSupportFragmentManager().popBackStack();
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        click(main, R.id.action_back);
        assertTrue(shown(main) instanceof ConferenceListFragment);

        ListView list = ((ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, 2), 2, 0);
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        // The close button leaves for the conference list just as back does.
        click(main, R.id.action_close);
        assertTrue(shown(main) instanceof ConferenceListFragment);
    }
}
