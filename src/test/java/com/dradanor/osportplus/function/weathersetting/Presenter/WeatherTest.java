/*
 * Opens WeatherActivity, takes its private presenter by reflection and points its BaseUrl at the
 * local AppServer. The tests cover a city search that shows and stores today's reading and then
 * reuses it, an unknown city, failed searches, a three-day forecast stored as future rows, and
 * opening with rows already stored. Readings reach the screen asynchronously, so checks go through
 * waitUntil, which idles the main looper.
 */
package com.dradanor.osportplus.function.weathersetting.Presenter;

import static com.dradanor.osportplus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.TestSupport;
import com.dradanor.osportplus.data.DBHelper;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.function.weathersetting.WeatherActivity;
import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.utils.DateTools;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import data.greendao.bean.LocalWeather;
import data.greendao.dao.LocalWeatherDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** The weather screen and its presenter against the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private AppServer server;
    private WeatherActivity activity;
    private WeatherPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // A one-key list means the random key choice always returns weather-key.
        OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("openweather_keys_array", "[\"weather-key\"]"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Must run before any search, so presenter requests use the server's base URL.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        Field field = WeatherActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        presenter = (WeatherPresenter) field.get(activity);
        presenter.BaseUrl = server.getBaseUrl();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types the city, then clicks search as a user would.
     */
    private void search(String city) {
        ((TextView) activity.findViewById(R.id.et_city)).setText(city);
        activity.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Today's readings are stored with Isfuture false, forecasts with true.
     */
    private static List<LocalWeather> rows(boolean future) {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getLocalWeatherDao().queryBuilder()
                .where(LocalWeatherDao.Properties.Isfuture.eq(future)).list();
    }

    @Test
    public void citySearchShowsAndStoresTodaysReadingThenReusesIt() throws Exception {
        open();
        assertEquals(activity.getString(R.string.weather_no_data), text(R.id.tv_message));
        // The lowercase input still shows "London", so the displayed name comes from the answer,
        // not from the typed text.
        search("london");
        waitUntil(() -> text(R.id.tv_city_name).equals("London"));
        assertEquals("11.5 °C", text(R.id.tv_temp));
        assertEquals("light rain", text(R.id.tv_weather));
        // The shown reading is stored under today's yyyy-MM-dd date.
        assertEquals(DateTools.currentDate(), rows(false).get(0).getDate());

        ((TextView) activity.findViewById(R.id.tv_city_name)).setText("");
        search("London"); // inside the shielding time: the stored row, no request
        assertEquals("London", text(R.id.tv_city_name));
        // Only one find request reached the server across both searches, though the case of the
        // city differs.
        assertEquals(1, server.requests.stream().filter(p -> p.endsWith("find")).count());
    }

    @Test
    public void unknownCityShowsNothingNew() throws Exception {
        open();
        search("Atlantis");
        // The wait needs both requests and the error text; nothing is shown or stored.
        waitUntil(() -> server.requests.size() == 2 && text(R.id.tv_message).equals(activity.getString(R.string.city_search_error)));
        assertEquals("", text(R.id.tv_city_name));
        assertEquals(List.of(), rows(false));
    }

    @Test
    public void failedCitySearchShowsCitySearchError() throws Exception {
        open();
        OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("openweather_keys_array", "[\"wrong-key\"]"));
        presenter.getCity("London"); // HTTP 401
        waitUntil(() -> text(R.id.tv_message).equals(activity.getString(R.string.city_search_error)));
        ((TextView) activity.findViewById(R.id.tv_message)).setText("");
        // An unreachable server also ends in city_search_error.
        server.stop();
        search("London");
        waitUntil(() -> text(R.id.tv_message).equals(activity.getString(R.string.city_search_error)));
    }

    @Test
    public void forecastIsStoredAsFutureRowsAndKeepsTheCityId() throws Exception {
        open();
        // Produces three future rows dated tomorrow through three days ahead, in that order,
        // carrying the city name, and saves weatherCityId.
        presenter.getFutureDate("Shenzhen");
        waitUntil(() -> rows(true).size() == 3);
        LocalDate today = LocalDate.now();
        assertEquals(List.of(today.plusDays(1) + "", today.plusDays(2) + "", today.plusDays(3) + ""),
                rows(true).stream().map(LocalWeather::getDate).collect(Collectors.toList()));
        assertEquals("Shenzhen", rows(true).get(0).getCityName());
        assertEquals("1795565", RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesHelper.PREFS_NAME,
                Context.MODE_PRIVATE).getString("weatherCityId", ""));
    }

    @Test
    public void openingShowsTheNewestStoredRowOfToday() throws Exception {
        // Two rows for today, Paris then Berlin, plus a future row dated today and saved last: the
        // screen shows Berlin, the last non-future row saved, with 20.0 shown as "20.0 °C".
        for (String city : new String[]{"Paris", "Berlin"}) {
            LocalWeather row = new LocalWeather();
            row.setCityName(city);
            row.setCurrTemp(20.0);
            row.setDate(DateTools.currentDate());
            DBHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocalWeatherDao(row);
        }
        LocalWeather forecast = new LocalWeather();
        forecast.setCityName("Berlin forecast");
        forecast.setIsfuture(true);
        forecast.setDate(DateTools.currentDate());
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocalWeatherDao(forecast);
        open();
        assertEquals("Berlin", text(R.id.tv_city_name));
        assertEquals("20.0 °C", text(R.id.tv_temp));
    }
}
