// Stand-in for the maker's ad library (changeworld.ads): there is no ad state to refresh.
package changeworld.ads.utils;

import android.content.Context;

public class AdUtils {

    public static void refreshAdState(Context context) {
    }
}
