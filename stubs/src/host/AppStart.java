/*
 * The app's start command (see README): boots the app under Robolectric from its manifest with the
 * server stand-in in-process, opens LoginActivity and prints what the screen shows. Given
 * -Dlogin=... -Dpassword=..., it types them, presses the sign-in button, waits and prints the
 * screen it reaches. It is not one of the tests: surefire runs it only when named with -Dtest.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;
import server.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ConferenceServer server = AppHost.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        String username = System.getProperty("login");
        if (username != null) {
            ActivityController<MainActivity> main = AppHost.signIn(login, username, System.getProperty("password", ""));
            print(main == null ? login : main.get());
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("===== " + activity.getClass().getSimpleName() + " =====");
        System.out.print(AppHost.screenText(activity));
        System.out.println("=====");
    }
}
