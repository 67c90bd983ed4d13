/*
 * The Android host's part of a run under Robolectric, which does not start services or have the
 * system's content providers: starts the server stand-in and points the app at it, binds
 * RestService as Android binds a declared service, registers the provider stand-ins, and waits
 * for RoboSpice's answers by idling the main looper. Used by the tests and by AppStart.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import ru.rt.audioconference.network.RestService;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;
import server.ConferenceServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    public interface Condition {
        boolean holds();
    }

    /** Starts a fresh server stand-in and does the host's part for the app that Robolectric set up. */
    public static ConferenceServer start() throws java.io.IOException {
        ConferenceServer server = ConferenceServer.start(0);
        System.setProperty("audioconference.server", server.url());
        // the device clock shows the real time (Robolectric's starts at 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Crouton.cancelAllCroutons();
        RestService.cookieInterceptor.setSessionId(null);
        Application app = RuntimeEnvironment.getApplication();
        // One RestService instance answers every bind and is never destroyed. Android creates a
        // bound service on its first bind and destroys it after the last unbind.
        RestService service = Robolectric.buildService(RestService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RestService.class),
                service.onBind(new Intent(app, RestService.class)));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the credentials into the login screen and presses the sign-in button. */
    public static void typeAndSignIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(ru.rt.audioconference.R.id.login)).setText(username);
        ((EditText) login.findViewById(ru.rt.audioconference.R.id.password)).setText(password);
        login.findViewById(ru.rt.audioconference.R.id.sign_in_button).performClick();
    }

    /**
     * Signs in from the login screen, as a user does, and opens the main screen it starts; null when
     * the login screen stays (its croutons then tell why).
     */
    public static ActivityController<MainActivity> signIn(final LoginActivity login, String username, String password) {
        // the host keeps one record of started activities: drop what was started before
        while (shadowOf(login).getNextStartedActivity() != null) {
            continue;
        }
        typeAndSignIn(login, username, password);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing() || login.findViewById(ru.rt.audioconference.R.id.sign_in_button).isEnabled();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts that the activity's window shows, one view a line; an edit field shows its hint in brackets. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = text.getText().toString();
            if (view instanceof EditText && text.getHint() != null) {
                line = "[" + text.getHint() + "] " + line;
            }
            if (!line.trim().isEmpty()) {
                sb.append(line).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private AppHost() {
    }
}
