/*
 * Holds app-wide settings as public static, non-final fields: category keys, page size, service
 * endpoints and paths, cache timing and stream headers. Any code can change them at runtime, and
 * every reader sees the current value.
 */
package com.tools.ringtones.tamilringfeee.config;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    public static String tamilCategory = "tamil_ring";
    public static String mexicoCategory = "mexico_ring";
    public static int pageSize = 40;
    /**
     * The backend's download_important; 0 hides the download action.
     */
    public static int downloadImportant = 0;
    public static long lastUpdateTime = 0;
    /**
     * Computed in int arithmetic before it is widened to long: 20 days is 1,728,000,000 ms, which
     * fits. Beyond about 24.8 days the product overflows unless a long literal is used.
     */
    public static long cacheExpiryMs = 20 * 24 * 60 * 60 * 1000;
    public static String nextPath = "/next";
    public static String baseUrl = "http://api.audioservice.example";
    public static String searchUrl = "http://api.tracksearch.example/searchtrack";
    public static String playUrl = "http://api.tracksearch.example/searchtrack/play";
    public static String ringMePath = "/ringme";
    public static String commentUrl = "http://api.audioservice.example/comment";
    /**
     * Headers sent with every remote stream that the player opens.
     */
    public static Map<String, String> requestHeaders = new HashMap<String, String>();
}
