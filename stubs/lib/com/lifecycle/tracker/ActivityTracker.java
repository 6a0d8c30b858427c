// Stand-in for the maker's activity tracker (analytics): nothing is tracked.
package com.lifecycle.tracker;

import android.app.Activity;

public class ActivityTracker {

    public static void onCreate(Activity activity) {
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
