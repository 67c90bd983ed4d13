/*
 * Tests LoginActivity: the form and its password visibility toggle, local checks on empty fields,
 * a successful sign-in that loads the profile, conferences, countries, time zones and favourites
 * into App, a refused password, a missing network, remembered credentials, and how
 * AuthRequestListener reports uncommon HTTP answers. Most tests sign in through AppHost helpers
 * against the test server; the last calls the listener directly with Retrofit errors it builds
 * itself.
 */
package ru.rt.audioconference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import host.AppHost;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import ru.rt.audioconference.model.TimeSet;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void loginScreenShowsFormAndEyeTogglesPassword() {
        LoginActivity login = openLogin();
        EditText password = (EditText) login.findViewById(R.id.password);
        ImageView eye = (ImageView) login.findViewById(R.id.password_visibility);
        assertTrue(login.findViewById(R.id.login).isShown());
        assertTrue(password.isShown());
        assertTrue(eye.isShown());
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());

        // The masked state is a text class with the password variation; each press of the eye
        // switches only the variation, between password and visible password.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        eye.performClick();
        assertEquals(hidden, password.getInputType());
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        LoginActivity login = openLogin();
        // An empty login with a password sets the error on the login field and leaves the button
        // enabled, so no request is in progress.
        AppHost.typeAndSignIn(login, "", "secret1");
        assertEquals("Введите имя пользователя", ((EditText) login.findViewById(R.id.login)).getError().toString());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());

        AppHost.typeAndSignIn(login, "ivanov", "");
        assertEquals("Введите пароль", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test
    public void rightPasswordLoadsEverythingAndOpensMainScreen() {
        // The expected counts and ids come from the test server's initial data, which the other
        // test classes rely on too.
        MainActivity main = signIn();
        App app = App.getInstance();
        assertEquals("+74951234567", app.getUserProfile().getPhone());
        assertEquals(3, app.getConferences().size());
        assertEquals(34721, app.getConferences().get(0).getId());
        assertEquals(3, app.getCountries().size());
        assertEquals(5, app.getTimeZones().size());
        TimeSet timeSet = app.getTimeSet();
        // The time set has a request form that joins a zone id and a suffix with an underscore,
        // and displays as a city name.
        assertEquals("GMT+03:00_1", timeSet.toRequestString());
        assertEquals("Москва", timeSet.toString());
        assertEquals("0_0,1_0", android.text.TextUtils.join(",", app.getFavourites()));
        assertEquals("ivanov", app.getUsername());
        assertEquals("secret1", app.getPassword());
        assertShows(main, "Планёрка отдела продаж");
    }

    @Test
    public void wrongPasswordStaysOnLoginScreen() {
        LoginActivity login = openLogin();
        // AppHost.signIn returns null when no main screen opened; after the refusal App keeps an
        // empty password.
        assertNull(AppHost.signIn(login, "ivanov", "wrong"));
        assertShows(login, "Неверный логин или пароль");
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertFalse(login.isFinishing());
        assertEquals("", App.getInstance().getPassword());
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must refuse before sending: a message shows, the button
        // stays enabled and no progress is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = openLogin();
        AppHost.typeAndSignIn(login, "ivanov", "secret1");
        assertShows(login, "Сеть недоступна");
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertFalse(login.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void savedCredentialsFillTheForm() {
        // Signing in first stores the credentials that the next login screen reads back.
        signIn();
        LoginActivity login = openLogin();
        assertEquals("ivanov", ((EditText) login.findViewById(R.id.login)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        // the password stays in memory, the preferences file keeps only the user name
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getAll().containsValue("secret1"));
    }

    /**
     * Builds an HTTP error answer with the given status and headers and no body; the URL is an
     * arbitrary short string and the reason is empty.
     */
    private static RetrofitError answer(int status, List<Header> headers) {
        return RetrofitError.httpError("u", new Response("u", status, "", headers, null), null, null);
    }

    @Test
    public void unusualLoginAnswersShowAMessage() {
        final LoginActivity login = openLogin();
        // The inner listener is bound to this activity, so failures passed to it are reported on
        // this screen without any request.
        LoginActivity.AuthRequestListener listener = login.new AuthRequestListener();
        List<Header> none = Collections.emptyList();
        // a redirect that names no location is a failed login
        listener.onRequestFailure(new SpiceException(answer(302, none)));
        assertShows(login, "Неверный логин или пароль");

        // another status shows a server error, not a header
        Crouton.cancelAllCroutons();
        // A 500 status reports a server error and the Server header's value is not shown.
        listener.onRequestFailure(new SpiceException(answer(500, Collections.singletonList(new Header("Server", "stand-in")))));
        assertShows(login, "Ошибка сервера");

        // an error with no answer, and a failure with no cause
        listener.onRequestFailure(new SpiceException(RetrofitError.unexpectedError("u", new IllegalStateException())));
        listener.onRequestFailure(new SpiceException("отменён"));
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());

        // a redirect to the service that sets no cookie: the session is refused
        Crouton.cancelAllCroutons();
        // Following the Location takes another request, so the server error appears later and is
        // awaited rather than asserted at once.
        listener.onRequestFailure(new SpiceException(answer(302, Collections.singletonList(
                new Header("Location", "https://127.0.0.1/conference")))));
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return AppHost.screenText(login).contains("Ошибка сервера");
            }
        });
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
    }
}
