// Stand-in for the maker's ad library (changeworld.ads): no ad network is reachable here, so every
// load reports a failed load.
package changeworld.ads.ad;

import android.content.Context;

import changeworld.ads.network.AdListener;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void load(AdListener listener) {
        listener.onAdFailed();
    }

    public void destroy() {
    }
}
