package com.tools.ringtones.tamilringfeee.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages; one instance serves the whole app.
 */
public class Toaster {

    private static Toaster instance;
    private Context context;

    public static Toaster getInstance(Context context) {
        if (instance == null) {
            // Created on first use, then kept for the life of the process.
            instance = new Toaster();
        }
        // Messages go through the application of the caller.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(String message) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
