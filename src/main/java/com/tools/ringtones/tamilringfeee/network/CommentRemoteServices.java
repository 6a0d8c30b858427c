/*
 * Retrofit interface that form-POSTs a comment's subject, email, type, content and package name to
 * an unencoded path on the comment endpoint, reporting through a Callback.
 */
package com.tools.ringtones.tamilringfeee.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CommentRemoteServices {

    @FormUrlEncoded
    @POST("/{path}")
    void comment(@Path(value = "path", encode = false) String subpathQuery
            , @Field("subject") String subject, @Field("email") String email
            , @Field("type") String type, @Field("content") String content
            , @Field("package_name") String package_name, Callback<Object> objectCallback);
}
