// Stand-in for the maker's ad library (changeworld.ads): the interstitial's callbacks.
package changeworld.ads.network;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();

    void onAdClicked();
}
