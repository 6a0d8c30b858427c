// Stand-in for the maker's ad library (changeworld.ads): the test-mode switch.
package changeworld.ads.config;

public class AdsSettings {

    public static boolean testMode = false;
}
