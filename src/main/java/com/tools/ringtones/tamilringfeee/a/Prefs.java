package com.tools.ringtones.tamilringfeee.a;

import android.content.Context;

/**
 * The settings the app keeps between runs, in its SharedPreferences.
 */
public class Prefs {

    private static final String PREFS_NAME = "ringtone_prefs";
    private static final String KEY_SERVICE_STATUS = "service_status";

    /**
     * The service status the backend last reported; 0 until it has answered.
     */
    public static int getServiceStatus(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_SERVICE_STATUS, 0);
    }

    public static void setServiceStatus(Context context, int status) {
        // apply() writes to disk in the background. The new value reads back at once from memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_SERVICE_STATUS, status).apply();
    }
}
