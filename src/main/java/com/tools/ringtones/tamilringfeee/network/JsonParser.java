/*
 * Converts server JSON into lists of Ringtone. parseItems reads the paged list response after
 * passing it through RingtoneHelper.parseData and AesDecryptor.decrypt, and builds downloadable
 * rows from its "items" array. parseCollection reads a "collection" array as it stands and builds
 * play URLs from the AppConfig.playUrl template. Both catch every exception and return the list
 * built so far, which is empty when parsing fails early.
 */
package com.tools.ringtones.tamilringfeee.network;

import com.tools.ringtones.tamilringfeee.a.AesDecryptor;
import com.tools.ringtones.tamilringfeee.a.RingtoneHelper;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {



    public static List<Ringtone> parseItems(String responseString) throws JSONException {
        List<Ringtone> items = new ArrayList<>();
        try {

            // decrypt json
            String json = AesDecryptor.decrypt(RingtoneHelper.parseData(responseString));

            JSONObject object = new JSONObject(json);
            // A missing "items" key gives null, and the exception from calling length on it is
            // caught, so the method returns an empty list.
            JSONArray arrays = object.optJSONArray("items");
            if (arrays.length() > 0) {
                for (int i = 0; i < arrays.length(); i++) {
                    Ringtone item = new Ringtone();
                    item.path = arrays.getJSONObject(i).optString("link_play");
                    item.name = arrays.getJSONObject(i).optString("title");
                    item.artist = "Ringtone";

                    String extension = "";
                    try {
                        // Takes the text after the last dot as the extension: "song.mp3" gives
                        // "mp3", while a path with no dot gives the whole path because lastIndexOf
                        // returns -1.
                        extension = item.path.substring(item.path.lastIndexOf('.') + 1, item.path.length());

                        // Any non-empty value other than mp3, wav or ogg, such as "m4a" or a whole
                        // dotless path, is replaced by the item's file_extension field; an empty
                        // path keeps an empty extension.
                        if (extension != null && !extension.equals("")
                                && !extension.toLowerCase().equals("mp3") && !extension.toLowerCase().equals("wav") && !extension.toLowerCase().equals("ogg")) {
                            extension = arrays.getJSONObject(i).optString("file_extension");
                        }
                    } catch (Exception e) {
                        extension = arrays.getJSONObject(i).optString("file_extension");
                    }

                    // The list response carries no duration, so these rows start at zero.
                    item.duration = 0;
                    item.playing = false;
                    item.fromSearch = false;
                    item.extension = extension;
                    item.downloadable=true;
                    item.itemId = arrays.getJSONObject(i).optString("item_id");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<Ringtone> parseCollection(String responseString) throws JSONException {

        List<Ringtone> items = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(responseString);
            // Same handling as parseItems: with no "collection" array the method returns an empty
            // list.
            JSONArray arrays = object.optJSONArray("collection");
            if (arrays.length() > 0) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject track = arrays.getJSONObject(i);
                    if (track != null) {
                        Ringtone item = new Ringtone();

                        item.name = track.optString("title");

                        String artist = track.optString("artist");
                        // optString returns an empty string, not null, for a missing artist, and
                        // the fallback covers that case.
                        if (artist == null || artist.equals("")) {
                            artist = "Various Artists";
                        }
                        item.artist = artist;

                        String url = AppConfig.playUrl;
                        String track_id = track.optString("id");

                        // Fills the {TRACK_ID} placeholder with the id, so id "123" replaces it
                        // with "123". Without a template or an id the path is empty, and an empty
                        // playUrl also yields an empty path.
                        if (url != null && !track_id.equals("")) {
                            url = url.replace("{TRACK_ID}", track_id);
                        } else {
                            url = "";
                        }

                        item.extension = "mp3";
                        // Duration arrives in milliseconds and is truncated to whole seconds:
                        // 215900 becomes 215.
                        item.duration = (int) (track.optLong("duration") / 1000);
                        item.path = url;
                        item.playing = false;
                        item.fromSearch = true;
                        // A missing downloadable key reads as false.
                        item.downloadable = track.optBoolean("downloadable");

                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
