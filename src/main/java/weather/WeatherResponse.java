/*
 * Gson fills these public fields from the current-weather JSON reply. The nested static classes
 * mirror the reply's nested objects, and each @SerializedName binds a snake_case key to its
 * camelCase Java field.
 */
package weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the current weather reply (/data/2.5/weather), with the fields WeatherClient reads.
 */
public class WeatherResponse {
    public long dt;
    public Main main;
    public Sys sys;
    /**
     * The reply carries weather as an array, so it maps to a list, and only each entry's id is
     * kept.
     */
    public List<Weather> weather;

    public static class Main {
        public double temp;
        @SerializedName("temp_max")
        public double tempMax;
        @SerializedName("temp_min")
        public double tempMin;
        @SerializedName("feels_like")
        public double feelsLike;
    }

    public static class Sys {
        public long sunrise;
        public long sunset;
    }

    public static class Weather {
        public int id;
    }
}
