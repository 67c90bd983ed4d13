package ru.rt.audioconference;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;
import server.ConferenceServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in, with the app joined as Android joins it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ConferenceServer server;

    @Before
    public void startHost() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopHost() {
        // requests still running end here, against this test's server
        letAnswersArrive();
        server.stop();
    }

    protected static LoginActivity openLogin() {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Signs in as the seed user "ivanov" from the login screen and opens the main screen. */
    protected static MainActivity signIn() {
        MainActivity main = AppHost.signIn(openLogin(), "ivanov", "secret1").get();
        // Fails here when sign-in did not reach the main screen, instead of later on a null
        // activity.
        assertNotNull(main);
        return main;
    }

    /** Runs what is due on the main looper and lets half a second pass (layout, animations). */
    protected static void idle() {
        // Advances the paused looper's clock, so delayed tasks due within the half second run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The fragment that the main pane shows. */
    protected static Fragment shown(MainActivity main) {
        // Idles first so pending fragment transactions are committed before the lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** For answers that change nothing to be seen: idles the main looper for a while. */
    protected static void letAnswersArrive() {
        // idle only runs what is already queued; the 50 ms sleeps give other threads about half a
        // second of real time in all to post their answers.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitFor(AppHost.Condition condition) {
        AppHost.waitFor(condition);
    }

    protected static String screen(Activity activity) {
        // Idles first so the text read matches what has been laid out.
        idle();
        return AppHost.screenText(activity);
    }

    /** The activity's window shows the text (the failure lists what it shows). */
    protected static void assertShows(Activity activity, String text) {
        String screen = screen(activity);
        assertTrue("screen:\n" + screen, screen.contains(text));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }
}
