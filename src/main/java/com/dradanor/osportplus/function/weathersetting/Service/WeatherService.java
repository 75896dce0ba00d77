/*
 * Retrofit calls to the weather API, relative to the configured base URL. The city search returns
 * the raw body because its JSONP wrapper blocks direct conversion, while the forecast is parsed
 * into WeatherFutureEntity. The two methods take units and appid in different orders.
 */
package com.dradanor.osportplus.function.weathersetting.Service;

import com.dradanor.osportplus.function.weathersetting.Bean.WeatherFutureEntity;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherService {

    // 按城市名查询当前天气，以 JSONP 返回：c({...})
    @GET("data/2.5/find?callback=c")
    Call<ResponseBody> getCity(@Query("q") String q, @Query("units") String units, @Query("appid") String appid);

    // 未来天气
    @GET("data/2.5/forecast")
    Observable<WeatherFutureEntity> getFutureWeatherForCity(@Query("q") String q, @Query("appid") String appid,
                                                            @Query("units") String units, @Query("lang") String lang);
}
