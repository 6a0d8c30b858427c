/*
 * Builds and caches the Retrofit service proxies used for network calls, one for the main endpoint
 * and one for the comment endpoint. Each getter creates its instance on the first call, using an
 * OkHttp client whose connect and read timeouts depend on longTimeout. Every later call returns
 * that same instance.
 */
package com.tools.ringtones.tamilringfeee.network;

import com.squareup.okhttp.OkHttpClient;
import com.tools.ringtones.tamilringfeee.config.AppConfig;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceFactory {

    /**
     * Copied from AppConfig.baseUrl when the class initialises, so later changes to baseUrl do not
     * reach the service.
     */
    private static final String endpoint = AppConfig.baseUrl;
    private static RemoteServices remoteServices;
    private static CommentRemoteServices commentRemoteServices;

    /**
     *
     * @param longTimeout true for a 15 second connect/read timeout, false for 10 seconds;
     *                    only used when the shared instance is first created
     * @return the shared RemoteServices instance
     */
    public static RemoteServices getRemoteServices(boolean longTimeout) {

        // Once built, the instance is returned as is, so a later call with a different longTimeout
        // still gets the first call's timeouts.
        if(remoteServices != null) {
            return remoteServices;
        }

        OkHttpClient client = new OkHttpClient();
        if (longTimeout) {
            // 15 * 1000 gives 15000 ms for both connect and read; the other branch gives 10000 ms.
            client.setConnectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(15 * 1000, TimeUnit.MILLISECONDS);
        } else {
            client.setConnectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        }
        remoteServices = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE) // Don't log
                .setEndpoint(endpoint)
                .build()
                .create(RemoteServices.class);

        return remoteServices;
    }

    public static CommentRemoteServices getCommentRemoteServices(boolean longTimeout) {

        // Same caching as getRemoteServices: the first call's timeout choice sticks.
        if(commentRemoteServices != null) {
            return commentRemoteServices;
        }

        OkHttpClient client = new OkHttpClient();
        if (longTimeout) {
            client.setConnectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(15 * 1000, TimeUnit.MILLISECONDS);
        } else {
            client.setConnectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        }
        // AppConfig.commentUrl is read here, on the first call only, unlike the main endpoint,
        // which is fixed at class load.
        commentRemoteServices = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE) // Don't log
                .setEndpoint(AppConfig.commentUrl)
                .build()
                .create(CommentRemoteServices.class);

        return commentRemoteServices;
    }
}
