// Stand-in for the maker's ad library (changeworld.ads): no ad is shown on back, so it does nothing.
package changeworld.ads.manager;

import android.app.Activity;

public class AdsManager {

    public static void onBackPressed(Activity activity) {
    }
}
