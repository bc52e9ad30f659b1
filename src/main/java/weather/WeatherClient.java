package weather;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherClient {
    private static final String API_KEY = "YOUR_API_KEY";
    // The server, from WEATHER_API_URL when it is set.
    private static final String API_URL = System.getenv().getOrDefault("WEATHER_API_URL", "https://api.openweathermap.org");

    private boolean isNight;

    /**
     * A request failure comes back as the body text no_response, not as an exception.
     */
    private String getWeather(String city) throws Exception {
        String query = URLEncoder.encode(city, StandardCharsets.UTF_8);
        String url = API_URL + "/data/2.5/weather?q=" + query + "&units=imperial" + "&appid=" + API_KEY;
        String msg = "";
        try {
            msg = getResponse(url);
        } catch (Exception ignored) {
            msg= "no_response";
        }

        return msg;
    }

    /**
     * Returns the body for any status code, so error replies still reach the parser. The null
     * checks in callData reject them.
     */
    private String getResponse(String URLString) throws Exception {
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(URLString)).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return response.body();
    }

    public boolean isNight(){
        return isNight;
    }


    /**
     * Returns five entries in imperial units. Index 0 holds the current conditions, and 1 to 4
     * hold the next four forecast dates. Any failed or incomplete response throws.
     */
    public WeatherData[] callData(String city) throws Exception {

        Gson gson = new Gson();

        // GET request for the current weather.
        WeatherResponse currentResp = gson.fromJson(getWeather(city), WeatherResponse.class);
        if (currentResp == null || currentResp.main == null ||
                currentResp.sys == null || currentResp.weather == null || currentResp.weather.isEmpty()) {
            throw new IllegalArgumentException("Invalid city or API response for: " + city);
        }

        long dt = currentResp.dt;
        String current_date = Instant.ofEpochSecond(dt).toString().substring(0, 10);

        //determine isNight
        long sunrise = currentResp.sys.sunrise;
        long sunset = currentResp.sys.sunset;


        // Night means the current timestamp is outside the interval [sunrise, sunset).
        isNight = dt < sunrise || dt >= sunset;

        String forecastURL = API_URL + "/data/2.5/forecast?q=" + URLEncoder.encode(city, StandardCharsets.UTF_8) + "&units=imperial&appid=" + API_KEY;

        // This request is not wrapped, so a network failure propagates to the caller.
        ForecastResponse forecastResp = gson.fromJson(getResponse(forecastURL), ForecastResponse.class);
        if (forecastResp == null || forecastResp.list == null || forecastResp.list.isEmpty()) {
            throw new IllegalArgumentException("Forecast lookup failed for city: " + city);
        }
        // this mapping groups the forecast entries by date.
        Map<String, List<ForecastResponse.ForecastItem>> data_today = new LinkedHashMap<>();
        // this mapping is for our week data.
        Map<String, Double[]> data_week = new LinkedHashMap<>();

        String previous_date = "";
        Double[] temp = {999.0, -999.0, 0.0}; // needs 1. min 2. max 3. Avg. Set to default values, placeholder
        double current_avg_helper = 0.0;

        for (ForecastResponse.ForecastItem forecast : forecastResp.list) {
            String data_list = forecast.dt_txt;
            // The first 10 characters of dt_txt are the yyyy-MM-dd date used as the day key.
            String data_list_date = data_list.substring(0, 10);
            //adds everything so today can be procd thru first
            data_today.computeIfAbsent(data_list_date, k -> new ArrayList<>()).add(forecast);

            if (previous_date.equals("")) {
                previous_date = data_list.substring(0, 10); // graps just the date
            }
            if (!data_list_date.equals(previous_date)) { // works when the forecast moves on to the next day
                // Dividing by 8 assumes eight 3-hour entries per day. For example, temps summing
                // to 560.0 give 70.0.
                temp[2] = current_avg_helper / 8;
                temp[2] = Math.round(temp[2] * 100) / 100.0; // round to 2 decimals.
                data_week.put(previous_date, temp.clone()); // map the key to a value of MIN MAX AVG. must be cloned bc of stable references.
                previous_date = data_list_date; // change to new date
                temp = new Double[]{999.0, -999.0, 0.0}; //reset day record.
                current_avg_helper = 0;
            }

            current_avg_helper += forecast.main.temp; // acc temp for avg.

            // The 999 and -999 start values are replaced by the first entry's min and max.
            temp[0] = Math.round(Math.min(forecast.main.temp_min, temp[0]) * 100) / 100.0;
            temp[1] = Math.round(Math.max(forecast.main.temp_max, temp[1]) * 100) / 100.0;
        }
        //add remaining data after end of loop.
        temp[2] = current_avg_helper / 8;
        temp[2] = Math.round(temp[2] * 100) / 100.0; // round to 2 decimals.
        data_week.put(previous_date, temp.clone());


        WeatherData[] weatherdata = new WeatherData[5];
        weatherdata[0] = new WeatherData(currentResp.weather.get(0).id, currentResp.main.temp, currentResp.main.tempMax, currentResp.main.tempMin, currentResp.main.feelsLike);
        System.out.println("TD: " + current_date);

        List<String> dates = new ArrayList<>(data_today.keySet()); // always starts on today
        for (int i = 1; i <= 4; i++) {
            // Needs at least five distinct dates, or get(i) throws IndexOutOfBoundsException.
            String date = dates.get(i);
            System.out.println("WK: " + date);
            List<ForecastResponse.ForecastItem> dayForecasts = data_today.get(date); // 3-hr forecasts for this date
            // Picks index size/2, so 8 entries give index 4.
            ForecastResponse.ForecastItem noonForecast = dayForecasts.get(dayForecasts.size() / 2); // middle entry of the day


            // data_week holds [min, max, avg], but the constructor takes (temp, max, min), hence
            // the order 2, 1, 0.
            weatherdata[i] = new WeatherData(noonForecast.weather.get(0).id, data_week.get(date)[2], data_week.get(date)[1], data_week.get(date)[0], noonForecast.main.feels_like);
        }

        return weatherdata;

    }
}
