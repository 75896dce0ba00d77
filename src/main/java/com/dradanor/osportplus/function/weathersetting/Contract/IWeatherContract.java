/*
 * Splits the weather screen into a presenter, which looks weather up by coordinates or city name,
 * and a view, which shows saved entries, an error, a city name or a no-data notice.
 */
package com.dradanor.osportplus.function.weathersetting.Contract;

import java.util.List;

import data.greendao.bean.LocalWeather;

public interface IWeatherContract {

    interface Presenter {
        void getLocalWeatherForGps(String latitude, String longitude);

        void getLocalWeatherForCity(String name);
    }

    interface ContractView {
        void showLocalDate(List<LocalWeather> localWeatherList);

        void DateError(String error);

        void showCityName(String cityName);

        void notLocalDate();
    }
}
