// Stand-in for the Facebook SDK (analytics): nothing is sent from here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
