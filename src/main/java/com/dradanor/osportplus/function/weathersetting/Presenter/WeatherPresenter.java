/*
 * Fetches current weather and a forecast for a city from the OpenWeatherMap API through Retrofit,
 * turns each result into LocalWeather rows saved through DBHelper, and hands current rows to the
 * view. getLocalWeatherForCity is the decision point: it reads today's cached rows and two sync
 * timestamps from PreferencesHelper, then either shows the cache or calls getCity and
 * getFutureDate. Both network methods run only on API level 24 or higher, and they build their
 * request inside the Consumer passed to Utils.getWeatherApiKey, using the key string it supplies.
 * getLocalWeatherForGps only reads the cache. The view reference and the jsonCity field are the
 * state shared across calls.
 */
package com.dradanor.osportplus.function.weathersetting.Presenter;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.dradanor.osportplus.Exception.Slog;
import com.dradanor.osportplus.R;
import com.dradanor.osportplus.data.DBHelper;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.function.weathersetting.Bean.CityEntity;
import com.dradanor.osportplus.function.weathersetting.Bean.WeatherFutureEntity;
import com.dradanor.osportplus.function.weathersetting.Contract.IWeatherContract;
import com.dradanor.osportplus.function.weathersetting.Service.WeatherService;
import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.utils.DateTools;
import com.dradanor.osportplus.utils.UIUtils;
import com.dradanor.osportplus.utils.Utils;

import data.greendao.bean.LocalWeather;
import data.greendao.dao.LocalWeatherDao;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WeatherPresenter implements IWeatherContract.Presenter {
    /**
     * Receives every result and error from this presenter, both from cache reads and from network
     * callbacks.
     */
    IWeatherContract.ContractView mView;
    private static final String TAG = "WeatherPresenter";


    /**
     * Base address for the Retrofit instances built in getCity and getFutureDate.
     */
    String BaseUrl = "https://api.openweathermap.org";


    public WeatherPresenter(IWeatherContract.ContractView mView) {
        this.mView = mView;
    }


    /**
     * Not used by any request in this class; both requests get their Retrofit instance from
     * Utils.getRetrofit.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new WeatherInterceptor())
            .build();

    /**
     * Holds the trimmed body of the latest getCity response; each response overwrites it.
     */
    String jsonCity = "";

//get  线程请求
    public void getCity(String city) {

        // Below API level 24 the method returns without a request and without telling the view
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The Retrofit request is built only inside this callback, once the key string s is
            // handed over.
            Utils.getWeatherApiKey(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    Retrofit retrofit = Utils.getRetrofit(true, BaseUrl);

                    Slog.d("根据城市查询天气 " + "  " + city);
                    WeatherService service = retrofit.create(WeatherService.class);


                    // Requests metric units, so the temperatures stored below are in Celsius.
                    Call<ResponseBody> call = service.getCity(city, "metric", s);


//异步
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {

                                // response.body() is null on a non-2xx reply, so this throws and
                                // the catch shows the city search error.
                                jsonCity = response.body().string();

                                // Drops the first two characters and the last one before parsing;
                                // throws if the body is shorter than three characters, and the
                                // catch below shows the city search error.
                                jsonCity = jsonCity.substring(2, jsonCity.length() - 1);
                                Slog.d("getCity: dierge" + "  接收到数据   " + jsonCity);

                                // With a body of exactly three characters, the trimmed string is
                                // empty, Gson returns null, and nothing is shown and no error is
                                // raised.
                                CityEntity cityEntity = new Gson().fromJson(jsonCity, CityEntity.class);

                                if (cityEntity != null) {
                                    Slog.d("getCity:" + "  接收到数据   " + cityEntity.toString());

                                    // Saves the rows before the sync time is stamped;
                                    // getLocalWeatherForCity compares against that stamp, in
                                    // seconds, to decide whether the cache is fresh.
                                    List<LocalWeather> localWeatherList = saveCityEntity(cityEntity);
                                    PreferencesHelper.getInstance().setWeatherSyncTime(System.currentTimeMillis() / 1000);

                                    mView.showLocalDate(localWeatherList);
                                    // Records a successful "find" event; onFailure records the
                                    // same event with false.
                                    OsportApplication.logEvent("find", true, false);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                Slog.d("onResponse: " + "解析异常  " + e.toString());
                                mView.DateError(UIUtils.getString(R.string.city_search_error));
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            // Reached when no HTTP response arrives at all, such as on a network
                            // error.
                            mView.DateError(UIUtils.getString(R.string.city_search_error));
                            Slog.d("onFailure" + "   call " + call.toString());
                            Slog.d("onFailure" + "   t " + t.toString());
                            OsportApplication.logEvent("find", false, false);
                        }
                    });

                }
            });


        }


    }

    /**
     * Converts each list entry into a LocalWeather row, saves it, and returns the rows in the
     * API's order. An empty list yields an empty result. A null list throws here, and the catch in
     * getCity turns that into the city search error.
     */
    private List<LocalWeather> saveCityEntity(CityEntity cityEntity) {
        List<LocalWeather> localWeatherList = new ArrayList<>();
        List<CityEntity.ListBean> entityList = cityEntity.getList();

        for (CityEntity.ListBean dataModel : entityList) {

            CityEntity.ListBean.MainBean main = dataModel.getMain();
            List<CityEntity.ListBean.WeatherBean> weather = dataModel.getWeather();


            LocalWeather localWeather = new LocalWeather();
            localWeather.setCurrTemp(main.getTemp());
            localWeather.setMaxTemp(main.getTemp_max());
            localWeather.setMinTemp(main.getTemp_min());
            localWeather.setCityName(dataModel.getName());
            localWeather.setCountryName(dataModel.getSys().getCountry());
            localWeather.setCityId(dataModel.getId());
            localWeather.setLatitude(dataModel.getCoord().getLat());
            localWeather.setLongitude(dataModel.getCoord().getLon());
            // With an empty weather array, the code, name and description fields stay unset.
            if (weather.size() > 0) {
                localWeather.setWeatherCode(weather.get(0).getId());
                localWeather.setWeatherName(weather.get(0).getMain());
                localWeather.setWeatherDescribe(weather.get(0).getDescription());
            }

            // Stamped with today's date rather than a date from the response, so the date-equality
            // queries in getLocalWeatherForCity find these rows today.
            localWeather.setDate(DateTools.currentDate());

            // Each row is written as soon as it is built, so rows built before a later entry
            // throws stay saved.
            DBHelper.getInstance(UIUtils.getContext()).saveLocalWeatherDao(localWeather);


            localWeatherList.add(localWeather);
        }
        return localWeatherList;
    }


    /**
     * Fetches the forecast and saves each entry as a future row. On success it does not call the
     * view; only the analytics event in onComplete marks it. The Retrofit service is built even
     * when the API-level check below fails.
     */
    public void getFutureDate(String city) {

        WeatherService weatherService = Utils.getRetrofit(true, BaseUrl).create(WeatherService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Utils.getWeatherApiKey(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    // Asks for Chinese ("zh_cn") descriptions. The subscription runs on the IO
                    // scheduler and delivers on the main thread, so the database writes in onNext
                    // run on the main thread.
                    weatherService.getFutureWeatherForCity(city, s, "metric", "zh_cn")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<WeatherFutureEntity>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(WeatherFutureEntity weatherEntity) {


                                    // One city block applies to every forecast entry, so its
                                    // country, name, id and coordinates are copied into each row.
                                    WeatherFutureEntity.CityBean cityBean = weatherEntity.getCity();

                                    List<WeatherFutureEntity.ListBean> listBeans = weatherEntity.getList();

                                    for (WeatherFutureEntity.ListBean listBean : listBeans) {

                                        WeatherFutureEntity.ListBean.MainBean main = listBean.getMain();
                                        List<WeatherFutureEntity.ListBean.WeatherBean> weather = listBean.getWeather();

                                        LocalWeather localWeather = new LocalWeather();
                                        localWeather.setCurrTemp(main.getTemp());
                                        localWeather.setMaxTemp(main.getTemp_max());
                                        localWeather.setMinTemp(main.getTemp_min());
                                        localWeather.setCountryName(cityBean.getCountry());
                                        localWeather.setCityName(cityBean.getName());
                                        localWeather.setCityId(cityBean.getId());
                                        // Every entry writes the same city id to preferences, so
                                        // the value stored equals the last entry's city id.
                                        PreferencesHelper.getInstance().setWeatherCityId(String.valueOf(cityBean.getId()));
                                        // Marks the row as a forecast, which keeps it out of the
                                        // Isfuture-false queries used for current weather.
                                        localWeather.setIsfuture(true);
                                        localWeather.setLatitude(cityBean.getCoord().getLat());
                                        localWeather.setLongitude(cityBean.getCoord().getLon());
                                        if (weather.size() > 0) {
                                            localWeather.setWeatherCode(weather.get(0).getId());
                                            localWeather.setWeatherName(weather.get(0).getMain());
                                            localWeather.setWeatherDescribe(weather.get(0).getDescription());
                                        }
                                        // Keeps only the text before the first space of the
                                        // entry's date-time. If dt_txt is null, split throws, the
                                        // error is logged, and the row is saved with its initial
                                        // dateString.
                                        String dataApi = listBean.getDt_txt();
                                        String dateString = "";

                                        try {
                                            String[] datas = dataApi.split(" ");
                                            dateString = datas[0];

                                        } catch (Exception e) {
                                            Slog.e("weather date formart error  " + e.toString());
                                        }


                                        localWeather.setDate(dateString);

                                        // Forecasts can hold several entries per day, and each one
                                        // is saved as its own row.
                                        DBHelper.getInstance(UIUtils.getContext()).saveLocalWeatherDao(localWeather);
                                    }


                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Records the failed forecast event and shows the same city
                                    // search error used by getCity.
                                    OsportApplication.logEvent("forecast", false, false);
                                    mView.DateError(UIUtils.getString(R.string.city_search_error));
                                    Slog.d("onFailure" + "   call " + e.toString());
                                    Slog.d("onFailure" + "   t " + e.toString());

                                }

                                @Override
                                public void onComplete() {
                                    // The success event is logged only once the stream completes,
                                    // after every onNext save.
                                    OsportApplication.logEvent("forecast", true, false);


                                }
                            });


                }
            });


        }

    }


    /**
     * Shows the newest current-weather row saved today, for whichever city it belongs to, or tells
     * the view there is none.
     */
    @Override
    public void getLocalWeatherForGps(String latitude, String longitude) {

        // Takes today's current readings (Isfuture false) for any city, newest id first, and shows
        // only the first one; latitude and longitude are not used in the query.
        List<LocalWeather> list = DBHelper.getInstance(UIUtils.getContext()).getLocalWeatherDao().queryBuilder().where(LocalWeatherDao.Properties.Date.eq(DateTools.currentDate())).where(LocalWeatherDao.Properties.Isfuture.eq(false)).orderDesc(LocalWeatherDao.Properties.Id).build().list();
        if (list.size() > 0) {
            // subList(0, 1) keeps just the newest row, since the query sorts ids in descending
            // order.
            List<LocalWeather> localWeatherList = list.subList(0, 1);
            mView.showLocalDate(localWeatherList);

            LocalWeather localWeather = localWeatherList.get(0);
            String cityName = localWeather.getCityName();
            // The view also gets the city name from that cached row, because no location lookup
            // happens here.
            mView.showCityName(cityName);
            Slog.d("使用本地存储天气 ");
        } else {
            // Called when nothing was saved today, leaving the view to start a fresh request.
            mView.notLocalDate();
        }

    }

    @Override
    public void getLocalWeatherForCity(String name) {
        // Today's current rows for this exact city name, with the newest id first.
        List<LocalWeather> list = DBHelper.getInstance(UIUtils.getContext()).getLocalWeatherDao().queryBuilder().where(LocalWeatherDao.Properties.Date.eq(DateTools.currentDate())).where(LocalWeatherDao.Properties.CityName.eq(name)).where(LocalWeatherDao.Properties.Isfuture.eq(false)).orderDesc(LocalWeatherDao.Properties.Id).build().list();
        Slog.d("查询最近天气  " + list.size());


        // Set by getCity after a successful response for any city, so the freshness check below is
        // not kept per city.
        long lastWeatherTime = PreferencesHelper.getInstance().getWeatherSyncTime();
        // Used as a number of hours: it is multiplied by 3600 to compare with second-based
        // timestamps.
        Float time = PreferencesHelper.getInstance().getWeatherShieldingTime();
        long currentTime = System.currentTimeMillis() / 1000;


        // Set here, just before each forecast request starts, not when the request succeeds.
        long lastWeatherTimeHistory = PreferencesHelper.getInstance().getWeatherSyncTimeHis();
        Float timeHistory = PreferencesHelper.getInstance().getWeatherShieldingTimeHistory();


//小时
        if (list.size() > 0) {
            // Example: time 2.0, last sync 1000 and now 7000 gives 6000 < 7200, so the cache is
            // shown; at now 9000, 8000 is not below 7200, so getCity refetches.
            boolean request = currentTime - lastWeatherTime < time * 3600;
            if (request) {

                List<LocalWeather> localWeatherList = list.subList(0, 1);
                mView.showLocalDate(localWeatherList);
            } else {

                // A stale cache is not shown first; the view waits for getCity's result or error.
                getCity(name);
            }
        } else {

            getCity(name);

        }

        // Counts today's forecast rows for this city, and only whether any exist matters.
        List<LocalWeather> listFuture = DBHelper.getInstance(UIUtils.getContext()).getLocalWeatherDao().queryBuilder().where(LocalWeatherDao.Properties.Date.eq(DateTools.currentDate())).where(LocalWeatherDao.Properties.CityName.eq(name)).where(LocalWeatherDao.Properties.Isfuture.eq(true)).build().list();
        if (listFuture.size() > 0) {

            // Refetches only when more than timeHistory hours have passed since the last forecast
            // request started. Because the stamp is written before the request, a failed request
            // also blocks retries until that window passes.
            boolean request = currentTime - lastWeatherTimeHistory > timeHistory * 3600;
            if (request) {
                Slog.d("请求未来天气 ");
                long sysTime = System.currentTimeMillis() / 1000;
                PreferencesHelper.getInstance().setWeatherSyncTimeHis(sysTime);

                getFutureDate(name);


            }


        } else {
            // With no forecast rows for today, the forecast is requested whatever the stored
            // timestamp says.
            Slog.d("请求未来天气 ");

            long sysTime = System.currentTimeMillis() / 1000;
            PreferencesHelper.getInstance().setWeatherSyncTimeHis(sysTime);

            getFutureDate(name);

        }
    }


    /**
     * Logs every request header, the request URL and each line of the response body at error level
     * under TAG.
     */
    public class WeatherInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);
            // toMultimap groups the values by header name, so each name is logged once with all of
            // its values.
            for (String key : request.headers().toMultimap().keySet()) {
                Log.e(TAG, "header: {" + key + " : " + request.headers().toMultimap().get(key) + "}");
            }

            Log.e(TAG, "url: " + request.url().uri().toString());
            ResponseBody responseBody = response.body();
            // Skips logging when the response has no body, for example for HEAD requests.
            if (okhttp3.internal.http.HttpHeaders.hasBody(response) && responseBody != null) {
                // Reading the body here consumes its stream, and responseBody.string() below reads
                // it again after that.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseBody.byteStream(), "utf-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.e(TAG, "response: " + line);
                }
                responseBody.string();
            }
            // Returns a response built from the original's builder, with the same status, headers
            // and body object.
            return response.newBuilder().build();
        }
    }
}
