/*
 * Shows weather for a city: the search button hands the trimmed city text to WeatherPresenter, and
 * on opening the screen asks the presenter for weather by coordinates, passing two empty strings.
 * The presenter answers through the ContractView callbacks, which fill the name, temperature,
 * description and message views.
 */
package com.dradanor.osportplus.function.weathersetting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.function.weathersetting.Contract.IWeatherContract;
import com.dradanor.osportplus.function.weathersetting.Presenter.WeatherPresenter;

import java.util.List;

import data.greendao.bean.LocalWeather;

/**
 * 天气界面：按城市查询，打开时显示本地保存的天气
 */
public class WeatherActivity extends AppCompatActivity implements IWeatherContract.ContractView {
    private WeatherPresenter presenter;
    private EditText etCity;
    private TextView tvCityName;
    private TextView tvTemp;
    private TextView tvWeather;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        etCity = findViewById(R.id.et_city);
        tvCityName = findViewById(R.id.tv_city_name);
        tvTemp = findViewById(R.id.tv_temp);
        tvWeather = findViewById(R.id.tv_weather);
        tvMessage = findViewById(R.id.tv_message);
        presenter = new WeatherPresenter(this);
        findViewById(R.id.btn_search).setOnClickListener(v -> presenter.getLocalWeatherForCity(etCity.getText().toString().trim()));
        presenter.getLocalWeatherForGps("", "");
    }

    @Override
    public void showLocalDate(List<LocalWeather> localWeatherList) {
        // An empty list leaves every view unchanged, including any earlier message.
        if (localWeatherList.isEmpty()) {
            return;
        }
        // Only the first entry is shown; the rest are ignored.
        LocalWeather weather = localWeatherList.get(0);
        tvCityName.setText(weather.getCityName());
        // currTemp is passed to the weather_temp format string as its single argument.
        tvTemp.setText(getString(R.string.weather_temp, weather.getCurrTemp()));
        tvWeather.setText(weather.getWeatherDescribe());
        // Clears any earlier error or no-data message once data is shown.
        tvMessage.setText("");
    }

    @Override
    public void DateError(String error) {
        tvMessage.setText(error);
    }

    @Override
    public void showCityName(String cityName) {
        // Sets only the name and leaves the temperature and description as they were.
        tvCityName.setText(cityName);
    }

    @Override
    public void notLocalDate() {
        tvMessage.setText(R.string.weather_no_data);
    }
}
