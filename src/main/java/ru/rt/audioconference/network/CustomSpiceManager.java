/*
 * Spice manager bound to RestService; creating one also lowers RoboSpice's Ln logging to errors
 * only.
 */
package ru.rt.audioconference.network;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;

import roboguice.util.temp.Ln;

public class CustomSpiceManager extends SpiceManager {

    public CustomSpiceManager() {
        super(RestService.class);
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }
}
