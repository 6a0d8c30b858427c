// Stand-in for the maker's ad library (changeworld.ads): no ad config is ever stored, so the status
// is 0 and the unit id empty.
package changeworld.ads.utils;

import android.content.Context;

public class AdPreferences {

    public static int getAdStatus(Context context) {
        return 0;
    }

    public static String getAdUnitId(Context context) {
        return "";
    }
}
