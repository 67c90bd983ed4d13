/*
 * Base for the app's activities. It gives subclasses Crouton messages, INFO style by default, and
 * helpers to show or hide the soft keyboard for a view. Subclasses send their requests through the
 * shared spiceManager field.
 */
package ru.rt.audioconference.ui;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import ru.rt.audioconference.network.CustomSpiceManager;

/**
 * Runs the activity's requests through a spice manager that lives between onStart and onStop.
 */
public class BaseActivity extends ActionBarActivity {

    protected CustomSpiceManager spiceManager = new CustomSpiceManager();

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        // Stopping is requested before super.onStop, the reverse of onStart, where start follows
        // super.onStart.
        spiceManager.shouldStop();
        super.onStop();
    }

    public void makeCrouton(String text) {
        makeCrouton(text, Style.INFO);
    }

    public void makeCrouton(String text, Style style) {
        Crouton.makeText(this, text, style).show();
    }

    public void hideSoftKeyboard(View view) {
        // A null view is skipped, because hiding needs the view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        // The view must be non-null here; it takes focus before the keyboard is asked to show for
        // it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
