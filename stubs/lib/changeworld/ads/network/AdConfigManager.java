// Stand-in for the maker's ad library (changeworld.ads): there is no ad server here, so the config
// request reports an error.
package changeworld.ads.network;

import android.content.Context;

public class AdConfigManager {

    private static AdConfigManager instance;

    public static AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public void fetchConfig(ConfigCallback callback) {
        callback.onError("no ad network");
    }
}
