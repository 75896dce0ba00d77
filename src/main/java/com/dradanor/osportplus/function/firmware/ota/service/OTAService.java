/*
 * Declares the Retrofit HTTP endpoints for firmware updates: checking for a new version, checking
 * a key, reporting the update state and downloading a file. Most calls return RxJava Observables;
 * the state report returns a Call, which the caller runs itself. Paths without a leading slash are
 * resolved against the Retrofit base URL. checkVersion's path starts with a slash, so it replaces
 * any path in the base URL and keeps only the host. Each map overload lets a caller pass the
 * shared parameters as two maps. Retrofit adds both maps' entries to the query or form body,
 * together with the named parameters.
 */
package com.dradanor.osportplus.function.firmware.ota.service;

import com.dradanor.osportplus.function.firmware.ota.bean.FirmVersionBean;
import com.dradanor.osportplus.function.firmware.ota.bean.OTAVersion;
import com.dradanor.osportplus.function.firmware.ota.bean.TestKeyBean;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 *
 * 描述：DFU网络请求接口
 */

public interface OTAService {

  /**
   * 新ota更新检查版本
   */
  @GET("/api/v1/user/checkUpdate?") Observable<OTAVersion> checkVersion(@Query("curVersion")
      String version, @Query("clientType") String clientType, @Query("protoID") String protoID,
      @Query("adapterID") String adapterID);

  // 测试key
  @GET("checkKey.php?") Observable<TestKeyBean> checkKey(@Query("UUID") String uuid,
      @Query("phoneModel") String phoneModel, @Query("phoneOSVersion") String phoneOSVersion,
      @Query("btaddress") String btaddress, @Query("btdevice") String btdevice,
      @Query("FIID") String fiid, @Query("lang") String lang,
      @Query("clientType") String clientType, @Query("apppkg") String apppkg,
      @Query("appver") String appver, @Query("time") String time, @Query("key") String key,
      @Query("crcKey") String crcKey);

  // 测试key
  @GET("checkKey.php?") Observable<TestKeyBean> checkKey(
      @QueryMap HashMap<String, String> valueMap, @QueryMap HashMap<String, String> crcValueMap,
      @Query("key") String key);

  // 上报升级状态
  @FormUrlEncoded @POST("returnUpdateState.php?")
  Call<ResponseBody> returnUpdateState(@FieldMap HashMap<String, String> valueMap,
      @FieldMap HashMap<String, String> crcValueMap, @Field("firmwareId") String firmwareId,
      @Field("curVersion") String curVersion, @Field("targetVersion") String targetVersion,
      @Field("updateState") String updateState);

  // 检测固件版本
  @GET("checkUpdate.php?") Observable<FirmVersionBean> checkFirm(@Query("UUID") String UUID,
      @Query("phoneModel") String phoneModel, @Query("phoneOSVersion") String phoneOSVersion,
      @Query("btaddress") String btaddress, @Query("btdevice") String btdevice,
      @Query("FIID") String fiid, @Query("lang") String lang,
      @Query("clientType") String clientType, @Query("apppkg") String apppkg,
      @Query("appver") String appver, @Query("curVersion") String curVersion,
      @Query("protoID") String protoID, @Query("adapterID") String adapterID,
      @Query("time") String time, @Query("key") String key, @Query("crcKey") String crcKey);

  /**
   * Map overload of checkFirm: the entries of valueMap and crcValueMap become query parameters.
   * curVersion, protoID, adapterID and key are added as separate named parameters.
   */
  @GET("checkUpdate.php?") Observable<FirmVersionBean> checkFirm(
      @QueryMap HashMap<String, String> valueMap, @QueryMap HashMap<String, String> crcValueMap,

      @Query("curVersion") String curVersion,

      @Query("protoID") String protoID, @Query("adapterID") String adapterID,

      @Query("key") String key

  );

  @GET Observable<ResponseBody> download(@Url String url);
}
