/*
 * Sets up process-wide state before any activity runs. It turns off ad test mode, fills the
 * AppConfig fields from decoded text, sets the request headers and starts the Facebook SDK.
 */
package com.tools.ringtones.tamilringfeee;

import android.content.Context;
import android.support.multidex.MultiDex;

import changeworld.ads.config.AdsSettings;
import changeworld.ads.view.AdsApplication;

import com.facebook.FacebookSdk;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.a.TextCodec;

import java.util.HashMap;

public class MyApplication extends AdsApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdsSettings.testMode = false;
        // The base URL comes from a raw resource, passed through the same decoder as the constants
        // below.
        AppConfig.baseUrl = TextCodec.decodeText(TextCodec.readRawResource(this));
        AppConfig.commentUrl = TextCodec.decodeText("DkxFQg9OG1VbAU0UQQ4eRwsBChZcTUZIAk0aDQxXFhcXVR9AWgJfSg==".getBytes());
        AppConfig.mexicoCategory = TextCodec.decodeText("CAABUgBRDV1eD1MAAQdVX1cEWwUHUFQMAltZUVJdVF4IAAFSAFENXV4PUwABB1VfVwRbBQdQVAwCW1lRUl1UXg==".getBytes());
        AppConfig.requestHeaders = new HashMap<String, String>();
        // Every stream that the player opens sends this fixed User-Agent header.
        AppConfig.requestHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1");
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
}
