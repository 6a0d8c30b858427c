// Stand-in for the Facebook Audience Network's native ad view: only its size type is used.
package com.facebook.ads;

public class NativeAdView {

    /**
     * Only HEIGHT_100 exists here; Audience Network's enum also has larger sizes.
     */
    public enum Type {
        HEIGHT_100
    }
}
