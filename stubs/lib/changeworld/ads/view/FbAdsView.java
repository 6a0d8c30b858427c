// Stand-in for the maker's ad library (changeworld.ads): the banner's place on screen; no ad
// network is reachable, so loadAd does nothing.
package changeworld.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAdView;

public class FbAdsView extends FrameLayout {

    public FbAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(NativeAdView.Type type, String unitId) {
    }
}
