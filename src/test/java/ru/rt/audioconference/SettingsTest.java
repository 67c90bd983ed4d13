/*
 * Drives the signed-in main screen through its side menu to check the account page, the password
 * change form, the time zone setting and the favourite cities list. Each test starts from the
 * inherited signIn. The add, account and exit rows move as favourites are added or removed, so the
 * helpers compute those rows from App's current favourites count instead of fixing them. Each save
 * is checked three times: at once in App's state, then in the server's JSON state through waitFor,
 * and finally after signing out and in again, to show it survives a fresh login.
 */
package ru.rt.audioconference;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import host.AppHost;
import ru.rt.audioconference.adapter.FavouritesAdapter;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.ui.AccountFragment;
import ru.rt.audioconference.ui.ChangePasswordFragment;
import ru.rt.audioconference.ui.ConferenceListFragment;
import ru.rt.audioconference.ui.FavouriteCitySettingsFragment;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;
import ru.rt.audioconference.ui.SelectCountryCityFragment;
import ru.rt.audioconference.ui.TimeSettingsFragment;
import ru.rt.audioconference.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    // side menu rows: 0 conferences, 1 time settings, 2 favourites title, then the favourites,
    // then add, account, exit
    private static final int TIME_SETTINGS = 1;
    /**
     * Row 3 holds the first favourite. With the seed's two favourites the add row is 5, the
     * account row 6 and the exit row 7.
     */
    private static final int FIRST_FAVOURITE = 3;

    /**
     * Clicks a side menu row through performItemClick with no view, then runs idle so the fragment
     * change it starts has happened before the caller asserts.
     */
    private static void menu(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, position, 0);
        idle();
    }

    /**
     * The add row follows the last favourite, so it is recomputed from App on every call. For
     * example, two favourites give 3 + 2 = 5, and adding a city moves every later row down by one.
     */
    private static int addRow() {
        return FIRST_FAVOURITE + App.getInstance().getFavourites().size();
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error as a String, or null when it shows none, so tests can use
     * assertEquals and assertNull directly.
     */
    private static String error(MainActivity main, int id) {
        CharSequence error = ((EditText) main.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Signs out, as the side menu does, and signs in again. */
    private static MainActivity signInAgain(MainActivity main, String password) {
        // Exit is the second row after add, so its position follows the current favourites count.
        menu(main, addRow() + 2);
        // get() assumes the sign-in succeeds; passwordRulesAndChange shows that AppHost.signIn
        // returns null for a refused password.
        return AppHost.signIn(openLogin(), "ivanov", password).get();
    }

    @Test
    public void accountShowsProfileAndLeadsToPasswordAndLogin() {
        MainActivity main = signIn();
        // addRow() + 1 is the account row.
        menu(main, addRow() + 1);
        assertTrue(shown(main) instanceof AccountFragment);
        assertEquals("+74951234567", text(main, R.id.account_settings_service_number_val));
        assertEquals("ivanov", text(main, R.id.account_settings_login_val));
        click(main, R.id.block_change_password);
        assertTrue(shown(main) instanceof ChangePasswordFragment);
        // Popping the back stack returns to the account page, which shows the password form was
        // pushed on top of it.
        main.getSupportFragmentManager().popBackStack();
        assertTrue(shown(main) instanceof AccountFragment);
        // Cancel on the account page signs out: it starts LoginActivity and finishes the main
        // activity.
        click(main, R.id.account_settings_cancel);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordRulesAndChange() {
        MainActivity main = signIn();
        menu(main, addRow() + 1);
        click(main, R.id.block_change_password);
        String required = main.getString(R.string.error_field_required);

        // Each click stops at the first failing check, in this order: empty old password, wrong
        // old password, empty new password, then a repeat that does not match.
        click(main, R.id.account_settings_change_password);
        assertEquals(required, error(main, R.id.account_settings_password_old));
        type(main, R.id.account_settings_password_old, "wrong");
        click(main, R.id.account_settings_change_password);
        assertEquals(main.getString(R.string.error_old_password_incorrect), error(main, R.id.account_settings_password_old));
        type(main, R.id.account_settings_password_old, "secret1");
        click(main, R.id.account_settings_change_password);
        assertEquals(required, error(main, R.id.account_settings_password_new));
        type(main, R.id.account_settings_password_new, "secret2");
        type(main, R.id.account_settings_password_new_2, "secret3");
        click(main, R.id.account_settings_change_password);
        assertEquals(main.getString(R.string.error_passwords_do_not_match), error(main, R.id.account_settings_password_new_2));

        type(main, R.id.account_settings_password_new_2, "secret2");
        click(main, R.id.account_settings_change_password);
        // The change completes asynchronously, so the test waits until App holds the new password
        // before checking the screen.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "secret2".equals(App.getInstance().getPassword());
            }
        });
        // A successful change returns the app to the conference list.
        assertTrue(shown(main) instanceof ConferenceListFragment);

        // After signing out, the old password is refused and the new one accepted, so the change
        // reached the server.
        menu(main, addRow() + 2);
        assertNull(AppHost.signIn(openLogin(), "ivanov", "secret1"));
        assertNotNull(AppHost.signIn(openLogin(), "ivanov", "secret2"));
    }

    @Test
    public void timeZoneChoiceGoesToAppAndServer() {
        MainActivity main = signIn();
        // holding the server makes the saves wait in the app's queue, as on a slow network
        synchronized (server) {
            menu(main, TIME_SETTINGS);
            assertTrue(shown(main) instanceof TimeSettingsFragment);
            Spinner zones = (Spinner) main.findViewById(R.id.widget_timezone);
            // The spinner offers ten zones and preselects Moscow for the seeded user.
            assertEquals(10, zones.getCount());
            assertEquals("GMT+03:00 Москва", zones.getSelectedItem().toString());
            assertTrue(zones.isShown());

            // time_auto toggles the mode. The first click switches to local time and hides the
            // spinner; the second brings back the manual zone.
            click(main, R.id.time_auto);
            assertFalse(zones.isShown());
            assertTrue(App.getInstance().getTimeSet().isLocal());
            click(main, R.id.time_auto);
            assertTrue(zones.isShown());
            // A manual zone is written as the zone id followed by _1.
            assertEquals("GMT+03:00_1", App.getInstance().getTimeSet().toRequestString());

            // Row 6 is GMT+07:00. idle lets the spinner's selection listener run before the
            // checks.
            zones.setSelection(6);
            idle();
            assertEquals("GMT+07:00_1", App.getInstance().getTimeSet().toRequestString());
            assertEquals(TimeUtils.formatTime(TimeUtils.now(), "GMT+07:00"), text(main, R.id.widget_time));
            // The app-wide formatter switches to the chosen zone as well, not only the widget.
            assertEquals(TimeUtils.formatTime(TimeUtils.now(), "GMT+07:00"), TimeUtils.formatTime(TimeUtils.now()));
        }
        // Leaving the synchronized block releases the server, so the queued save can reach it; the
        // test waits until the first user's timezoneid holds the new zone.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "GMT+07:00_1".equals(server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("timezoneid").getAsString());
            }
        });

        // After a fresh sign-in the zone comes back from the server, and toString names it by its
        // city.
        signInAgain(main, "secret1");
        assertEquals("Новосибирск", App.getInstance().getTimeSet().toString());
    }

    @Test
    public void favouriteCitiesAddReplaceAndDelete() {
        MainActivity main = signIn();
        // the seed's second favourite is New York, five hours behind GMT
        menu(main, FIRST_FAVOURITE + 1);
        assertTrue(shown(main) instanceof FavouriteCitySettingsFragment);
        assertEquals("(GMT-5) Нью-Йорк, США", text(main, R.id.widget_timezone));
        // The expected time is now minus five hours, formatted at GMT, which matches New York's
        // GMT-5.
        assertEquals(TimeUtils.formatTime(TimeUtils.now() - 5 * 3600000L, "GMT"), text(main, R.id.widget_time));

        // add London
        menu(main, addRow());
        assertTrue(shown(main) instanceof SelectCountryCityFragment);
        pick(main, 3, 1);
        assertTrue(shown(main) instanceof FavouriteCitySettingsFragment);
        assertEquals("(GMT+0) Лондон, Великобритания", text(main, R.id.widget_timezone));
        // Favourites are kept as country_city index pairs without the "choose" row. pick(3, 1)
        // becomes 2_0, appended after the seed's 0_0 and 1_0.
        assertEquals("0_0,1_0,2_0", android.text.TextUtils.join(",", App.getInstance().getFavourites()));
        assertShows(main, "Лондон, Великобритания");

        // select another city in its place: Los Angeles
        click(main, R.id.select_other);
        pick(main, 2, 2);
        assertEquals("0_0,1_0,1_1", android.text.TextUtils.join(",", App.getInstance().getFavourites()));
        assertEquals("(GMT-8) Лос-Анджелес, США", text(main, R.id.widget_timezone));

        // delete the first one
        menu(main, FIRST_FAVOURITE);
        click(main, R.id.favourite_city_delete);
        assertEquals("1_0,1_1", android.text.TextUtils.join(",", App.getInstance().getFavourites()));
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "1_0,1_1".equals(server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("favourites").getAsString());
            }
        });

        signInAgain(main, "secret1");
        assertEquals("1_0,1_1", android.text.TextUtils.join(",", App.getInstance().getFavourites()));
    }

    @Test
    public void favouriteShowsTheDateOfItsCity() {
        // at any moment the dates at GMT+14 and at GMT-12 differ
        TimeUtils.updateTimeZone(TimeZone.getTimeZone("GMT+14:00"));
        try {
            // The city's offset is passed as the string -12, and the row must use it rather than
            // the app's GMT+14 zone.
            FavouriteItem baker = new FavouriteItem(0, 0, "США", "Бейкер", "-12");
            View row = new FavouritesAdapter(App.getInstance(), R.layout.list_time_item, Collections.singletonList(baker))
                    .getView(0, null, new FrameLayout(App.getInstance()));
            // The expected day is taken at GMT-12, and the row's date text must start with that
            // day followed by a space.
            int day = Calendar.getInstance(TimeZone.getTimeZone("GMT-12")).get(Calendar.DAY_OF_MONTH);
            String date = ((TextView) row.findViewById(R.id.date)).getText().toString();
            assertTrue(date, date.startsWith(day + " "));
        } finally {
            // Resetting in finally keeps later tests from inheriting GMT+14.
            TimeUtils.updateTimeZone(TimeZone.getDefault());
        }
    }

    @Test
    public void noMoreThanFiveFavourites() {
        MainActivity main = signIn();
        // The seed has two favourites, so three adds reach five. The same city is picked each time
        // and still counted, so duplicates count toward the limit.
        for (int i = 0; i < 3; i++) {
            menu(main, addRow());
            pick(main, 1, 2);
        }
        assertEquals(5, App.getInstance().getFavourites().size());
        // At five, the add row no longer opens the city picker and the count stays at five.
        menu(main, addRow());
        assertFalse(shown(main) instanceof SelectCountryCityFragment);
        assertEquals(5, App.getInstance().getFavourites().size());
    }

    /** Chooses the country and then the city by their rows (row 0 is "choose"). */
    private static void pick(MainActivity main, int countryRow, int cityRow) {
        ((Spinner) main.findViewById(R.id.country)).setSelection(countryRow);
        // idle lets the country's selection be handled before the city spinner is set.
        idle();
        ((Spinner) main.findViewById(R.id.city)).setSelection(cityRow);
        idle();
    }
}
