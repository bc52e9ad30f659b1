package weather;

import java.util.List;

/**
 * Gson model of the forecast reply (/data/2.5/forecast): 3-hour entries, with the fields
 * WeatherClient reads.
 */
public class ForecastResponse {
    public List<ForecastItem> list;

    public static class ForecastItem {
        public String dt_txt;
        public Main main;
        public List<WeatherResponse.Weather> weather;

        public static class Main {
            public double temp;
            public double temp_min;
            public double temp_max;
            public double feels_like;
        }
    }
}
