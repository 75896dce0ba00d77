/*
 * Retrofit description of the feedback upload: a multipart POST to feedback.php on the given base
 * URL. Both maps are added as query parameters, followed by the feedback and message parts and
 * picture parts that carry their own names. The reply comes back unparsed.
 */
package com.dradanor.osportplus.function.feedback;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * 意见反馈接口
 */
public interface FeedbackService {

    @Multipart @POST("feedback.php?")
    Observable<ResponseBody> submit(@QueryMap HashMap<String, String> valueMap,
            @QueryMap HashMap<String, String> crcValueMap, @Part("feedback") RequestBody feedback,
            @Part("message") RequestBody message, @Part List<MultipartBody.Part> pictures);
}
