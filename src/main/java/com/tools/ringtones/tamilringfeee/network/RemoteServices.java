/*
 * Retrofit form POSTs to the main endpoint: getData fetches a page of items and logCount reports
 * an event for an item id. The path is inserted unencoded, so slashes or query text in it pass
 * through, and results arrive through the Callback.
 */
package com.tools.ringtones.tamilringfeee.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RemoteServices {

    @FormUrlEncoded
    @POST("/{path}")
    void getData(@Path(value = "path", encode = false) String subpathQuery, @Field("tebaro") String subpathQuery_, @Field("page") String currentPage, @Field("limit") String perPage, @Field("houser") String genres, @Field("radama") String from, Callback<Object> objectCallback);

    @FormUrlEncoded
    @POST("/{path}")
    void logCount(@Path(value = "path", encode = false) String subpathQuery, @Field("tebaro") String subpathQuery_, @Field("log_type") String log_type, @Field("item_id") String item_id, @Field("radama") String from, Callback<Object> objectCallback);
}
