/*
 * Mirrors the city search reply field by field, which is why getters keep names such as
 * getTemp_min. Each ListBean is one matching city with its id, name, coordinates, temperatures,
 * country and weather conditions. WeatherFutureEntity reuses ListBean for its forecast entries and
 * its city block.
 */
package com.dradanor.osportplus.function.weathersetting.Bean;

import java.util.List;

/**
 * 按城市名查询（find）的返回
 */
public class CityEntity {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Fields missing from a reply keep Java defaults: 0 for numbers and null for objects and
     * lists.
     */
    public static class ListBean {
        private int id;
        private String name;
        private CoordBean coord;
        private MainBean main;
        private SysBean sys;
        private List<WeatherBean> weather;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public CoordBean getCoord() {
            return coord;
        }

        public MainBean getMain() {
            return main;
        }

        public SysBean getSys() {
            return sys;
        }

        public List<WeatherBean> getWeather() {
            return weather;
        }

        public static class CoordBean {
            private double lat;
            private double lon;

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }
        }

        /**
         * The temperature units follow the units parameter of the request, not this class.
         */
        public static class MainBean {
            private double temp;
            private double temp_min;
            private double temp_max;

            public double getTemp() {
                return temp;
            }

            public double getTemp_min() {
                return temp_min;
            }

            public double getTemp_max() {
                return temp_max;
            }
        }

        /**
         * Country for this entry; WeatherFutureEntity.CityBean reads a country at its top level
         * instead.
         */
        public static class SysBean {
            private String country;

            public String getCountry() {
                return country;
            }
        }

        /**
         * A reply may carry several conditions, so weather is a list of these.
         */
        public static class WeatherBean {
            private int id;
            private String main;
            private String description;

            public int getId() {
                return id;
            }

            public String getMain() {
                return main;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
