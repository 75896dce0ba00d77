/*
 * Holds a forecast reply: the city block and a list of time-stamped entries, both reusing
 * CityEntity.ListBean's fields.
 */
package com.dradanor.osportplus.function.weathersetting.Bean;

import java.util.List;

/**
 * 未来天气（forecast）的返回；条目与城市沿用 CityEntity 的字段
 */
public class WeatherFutureEntity {
    private CityBean city;
    private List<ListBean> list;

    public CityBean getCity() {
        return city;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Its own country field is separate from the inherited sys country and is filled from the top
     * level of the city block.
     */
    public static class CityBean extends CityEntity.ListBean {
        private String country;

        public String getCountry() {
            return country;
        }
    }

    public static class ListBean extends CityEntity.ListBean {
        private String dt_txt;

        public String getDt_txt() {
            return dt_txt;
        }
    }
}
