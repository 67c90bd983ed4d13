/*
 * Keeps process-wide state for the app. onCreate publishes the instance through getInstance, opens
 * the default shared preferences and records whether the device is a tablet. Conferences,
 * countries, time zones and favourites live in final lists whose contents are replaced in place,
 * and the getters hand out those live lists. Favourites and the time set are rebuilt from strings
 * holding indexes into the country and time-zone lists, so those lists must be filled first.
 */
package ru.rt.audioconference;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.rt.audioconference.model.City;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.Country;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.model.TimeSet;
import ru.rt.audioconference.model.TimeZone;
import ru.rt.audioconference.model.UserProfile;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.ScreenUtils;
import ru.rt.audioconference.util.TimeUtils;

public class App extends Application {

    private final List<Conference> conferences = new ArrayList<>();

    private final List<Country> countries = new ArrayList<>();

    private final List<TimeZone> timeZones = new ArrayList<>();

    private final List<FavouriteItem> favourites = new ArrayList<>();

    private boolean isTablet;

    private UserProfile userProfile;

    private TimeSet timeSet;

    private SharedPreferences mSharedPreferences;

    // The password stays in memory for this run only; the preferences file keeps no copy of it.
    private String password = "";

    private static App instance;

    /**
     * Returns null until onCreate has run in this process.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.LOGV("acs_", "-APP-");
        instance = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isTablet = ScreenUtils.isTablet(this);
    }

    /**
     * Parses comma-separated countryIndex_cityIndex pairs, so "2_0,5_3" adds city 0 of country 2
     * and city 3 of country 5. The list is cleared first, so a null or wholly unreadable string
     * leaves no favourites. The outer catch absorbs the exception that split throws on null. No
     * limit of five applies here.
     */
    public void updateFavourites(String items) {
        favourites.clear();
        try {
            String itms[] = items.split(",");
            String vals[];
            int countryPos, cityPos;
            List<Country> countries = getCountries();
            Country country;
            City city;
            for (String itm : itms) {
                // An entry that fails to parse is skipped alone; the rest are still read.
                try {
                    vals = itm.split("_");
                    countryPos = Integer.parseInt(vals[0]);
                    cityPos = Integer.parseInt(vals[1]);
                    country = countries.get(countryPos);
                    city = country.cities[cityPos];

                    favourites.add(new FavouriteItem(countryPos, cityPos, country.caption, city.name, city.offset));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Refuses a sixth entry and returns false. Duplicates are not checked.
     */
    public boolean addFavourite(FavouriteItem favouriteItem) {
        if (favourites.size() < 5) {
            return favourites.add(favouriteItem);
        }
        return false;
    }

    public List<FavouriteItem> getFavourites() {
        return favourites;
    }

    public TimeSet getTimeSet() {
        return timeSet;
    }

    /**
     * Also passes the set to TimeUtils.updateTimeZone, so time formatting there follows the chosen
     * zone.
     */
    public void setTimeSet(TimeSet timeSet) {
        this.timeSet = timeSet;
        TimeUtils.updateTimeZone(timeSet);
    }

    /**
     * Expects gmt_index. values[0] is matched against each TimeZone.gmt, and values[1] is a
     * 1-based position in that zone's names, so index 2 takes name[1]. With no matching gmt, the
     * name stays null but the TimeSet is still built. A null string, a bad number or an index out
     * of range gives a default TimeSet instead. Either way the result goes through
     * setTimeSet(TimeSet).
     */
    public void setTimeSet(String timeSetString) {
        TimeSet timeSetVal;
        try {
            String values[] = timeSetString.split("_");
            String tzgmtofset = values[0];
            int tzindex = Integer.parseInt(values[1]);
            String tzname = null;
            List<TimeZone> timeZones = getTimeZones();
            for (TimeZone tz : timeZones) {
                if (tz.gmt.equals(tzgmtofset)) {
                    tzname = tz.name[tzindex - 1];
                    break;
                }
            }
            timeSetVal = new TimeSet(tzgmtofset, tzindex, tzname);
        } catch (Exception e) {
            timeSetVal = new TimeSet();
        }
        setTimeSet(timeSetVal);
    }

    public boolean isTablet() {
        return isTablet;
    }

    /**
     * Copies into the existing list, so lists already returned by getTimeZones see the new zones.
     */
    public void updateTimeZones(List<TimeZone> timeZones) {
        this.timeZones.clear();
        this.timeZones.addAll(timeZones);
    }

    public List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public void updateCountries(List<Country> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
    }

    public List<Country> getCountries() {
        return countries;
    }


    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public SharedPreferences getSettings() {
        return mSharedPreferences;
    }

    public void setSettings(SharedPreferences settings) {
        this.mSharedPreferences = settings;
    }

    /**
     * commit writes synchronously. Only the username is kept in the preferences.
     */
    public void setUsername(String username) {
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putString("username", username);
        e.commit();
    }

    public String getUsername() {
        return mSharedPreferences.getString("username", "");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Removes the stored username, any password key and the in-memory password.
     */
    public void logOut() {
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.remove("username");
        e.remove("password");
        e.commit();
        password = "";
    }

    public List<Conference> getConferences() {
        return conferences;
    }

    public boolean isConferencesEmpty() {
        return conferences.isEmpty();
    }

    /**
     * Re-sorts the whole list by Conference's natural order after each insert.
     */
    public void addConference(Conference conf) {
        conferences.add(conf);
        Collections.sort(conferences);
    }

    /**
     * Matches through Conference.equals and replaces without re-sorting. A conference not in the
     * list is ignored.
     */
    public void updateConference(Conference conf) {
        int pos = conferences.indexOf(conf);
        if (pos != -1) {
            conferences.set(pos, conf);
        }
    }

    /**
     * Null counts as empty, which empties the stored list. Each incoming conference equal to a
     * stored one takes over the stored members amount, so that count survives a refresh. The
     * caller's list is then sorted in place and copied.
     */
    public void updateConferences(List<Conference> newConferences) {
        if (newConferences == null) {
            newConferences = Collections.emptyList();
        }
        if (!isConferencesEmpty()) {
            int pos;
            for (Conference conf : newConferences) {
                pos = conferences.indexOf(conf);
                if (pos != -1) {
                    conf.setMembersAmount(conferences.get(pos).getMembersAmount());
                }
            }
        }
        Collections.sort(newConferences);
        conferences.clear();
        conferences.addAll(newConferences);
    }
}
