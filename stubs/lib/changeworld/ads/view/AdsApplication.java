// Stand-in for the maker's ad library (changeworld.ads): the application base class, with nothing
// of its own to set up.
package changeworld.ads.view;

import android.app.Application;

public class AdsApplication extends Application {
}
