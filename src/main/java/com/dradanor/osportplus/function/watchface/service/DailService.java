package com.dradanor.osportplus.function.watchface.service;

import com.dradanor.osportplus.function.watchface.fitcloud.DialBean2;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 获取表盘列表接口
 */
public interface DailService {

    //获取表盘列表
    @FormUrlEncoded
    @POST("public/dial/list?")
    Observable<DialBean2> getDailList(@Field("hardwareInfo") String hardWare,
                                      @Field("lcd") String height,
                                      @Field("toolVersion") String ota,
                                      @FieldMap HashMap<String, String> page,
                                      @FieldMap HashMap<String, String> dataType);

    //下载表盘
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

}
