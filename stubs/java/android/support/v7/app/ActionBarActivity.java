/*
 * Stand-in for the appcompat-v7 ActionBarActivity, which no registry reachable here serves: a
 * support-v4 FragmentActivity whose support action bar wraps the framework action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
