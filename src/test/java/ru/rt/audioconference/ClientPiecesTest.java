/*
 * Tests client pieces that sit outside the main screens: a SpiceManager whose requests go to the
 * per-test server, two console programs whose printed lines are captured, and SwipeListFragment.
 * The fragment lists non-system apps and drops a row swiped far enough. Network results come back
 * through Answer listeners and are polled with AppHost.waitFor. The console tests swap System.out
 * for the time the program runs.
 */
package ru.rt.audioconference;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import host.AppHost;
import retrofit.client.Response;
import ru.rt.audioconference.network.CustomSpiceManager;
import ru.rt.audioconference.network.request.CallsCountRequest;
import ru.rt.audioconference.network.request.CallsDoneRequest;
import ru.rt.audioconference.network.response.CallsDoneResponse;
import ru.rt.audioconference.ui.MainActivity;
import ru.rt.audioconference.ui.SwipeListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientPiecesTest extends AppTestCase {

    /** Keeps what a request's listener got. */
    private static class Answer<T> implements RequestListener<T> {
        /**
         * Stays null until a success arrives, and await treats null as still waiting.
         */
        T result;

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure throws instead of being recorded, so result is left null for any failed
            // request.
            throw new AssertionError(e);
        }

        @Override
        public void onRequestSuccess(T result) {
            this.result = result;
        }
    }

    /**
     * Polls until the listener has stored a non-null result. A request that succeeds with a null
     * value would therefore never satisfy the wait.
     */
    private static <T> T await(final Answer<T> answer) {
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return answer.result != null;
            }
        });
        return answer.result;
    }

    @Test
    public void finishedCallsAndCallCountOfAConference() throws Exception {
        MainActivity main = signIn();
        // The manager is started on the signed-in activity and stopped with shouldStop once both
        // requests have answered.
        SpiceManager spiceManager = new CustomSpiceManager();
        spiceManager.start(main);
        Answer<CallsDoneResponse> calls = new Answer<>();
        spiceManager.execute(new CallsDoneRequest(34721), calls);
        CallsDoneResponse done = await(calls);
        assertEquals(2, done.getData().row.length);
        assertEquals("74950001122", done.getData().row[1].ani);
        // The second finished call lasted ten minutes: stopTime minus answerTime is 600000 ms.
        assertEquals(10 * 60000L, done.getData().row[1].stopTime - done.getData().row[1].answerTime);

        Answer<Response> count = new Answer<>();
        spiceManager.execute(new CallsCountRequest(34721), count);
        // The raw body is compared as exact text, so field order and spacing in the server's JSON
        // matter here.
        String body = Helper.toString(await(count).getBody().in());
        assertEquals("{\"execStatus\":1,\"data\":3}", body);
        spiceManager.shouldStop();
    }

    /**
     * Captures everything the program prints. The autoflushing stream writes into a byte buffer,
     * and finally restores the old System.out even if the program throws. The bytes are decoded
     * with the platform default charset.
     */
    private static String printed(Runnable program) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(bytes, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void testClientListsConferencesAndDeletesOne() {
        String output = printed(new Runnable() {
            public void run() {
                TestClient.main(new String[0]);
            }
        });
        assertTrue(output, output.contains("HeaderHelper.isAuth: true"));
        assertTrue(output, output.contains("ConferencesResponse{execStatus=1, data=[Conference{idrow=0, id=34721,"));
        // endsWith including the newline requires the delete result to be the last line printed.
        assertTrue(output, output.endsWith("ResultResponse{execStatus=1, data=Result{result=Res{res=1}}}\n"));
        // Checks the server's own state, where one of the seeded three conferences is gone after
        // the client's delete.
        assertEquals(2, server.state().getAsJsonArray("conferences").size());
    }

    @Test
    public void test1PrintsItsLines() throws Exception {
        String output = printed(new Runnable() {
            public void run() {
                try {
                    Test1.main(new String[0]);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Only the first four lines are checked; anything printed after them is ignored.
        assertTrue(output, output.startsWith("true\ntrue\n13\n14\n"));
    }

    @Test
    public void swipeListShowsAppsAndDismissesSwipedRow() {
        // A plain FragmentActivity hosts the fragment, so nothing of the app's own screens is
        // involved.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // an installed system app is left out
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.settings";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.nonLocalizedLabel = "Настройки";
        system.applicationInfo.icon = R.drawable.ic_launcher;
        // The system flag is what should keep this package off the list, leaving the app under
        // test as the only row.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        shadowOf(activity.getPackageManager()).installPackage(system);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SwipeListFragment()).commit();
        // Waits first for the list view to exist, then for exactly one row to be laid out.
        final ListView list = (ListView) waitForView(activity);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("Аудиоконференции", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());

        // a short move leaves the row, a swipe to the left far enough removes it
        swipe(list, 300, 250);
        // A 50 px move, from 300 to 250, keeps the row in the adapter.
        assertEquals(1, list.getAdapter().getCount());
        // A 280 px move to the left, from 300 to 20, removes the row.
        swipe(list, 300, 20);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void swipeListLeftBeforeItsAppsAreReadDoesNotFail() {
        final List<Runnable> waiting = new ArrayList<>();
        // Background tasks are held in the list instead of running, so the app loading can be run
        // by hand at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                waiting.add(task);
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SwipeListFragment fragment = new SwipeListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running pending transactions at once makes the add finish before the remove is
        // committed.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // the apps are read after the fragment has left its activity
        waiting.get(0).run();
        // The test passes if running the late task and then the posted main-looper work throws
        // nothing.
        idle();
    }

    private static ListView waitForView(final FragmentActivity activity) {
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.example_lv_list) != null;
            }
        });
        return (ListView) activity.findViewById(R.id.example_lv_list);
    }

    /**
     * Sends DOWN, MOVE at the midpoint 50 ms later and UP 100 ms after DOWN, all on one row. For
     * example, 300 to 20 passes through 160.
     */
    private static void swipe(ListView list, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        // Ten pixels below the first row's top keeps every event inside that row.
        float y = list.getChildAt(0).getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }
}
