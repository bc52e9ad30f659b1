package animator.weatheranimator;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

import weather.WeatherData;

/**
 * What one canvas draws: the day's data, its name and the layer flags that
 * AnimationManagerW.procureAnim_Contents reads. Rain and snow are layer counts, clouds 0 to 4 pick
 * the background (0 is clear sky), and -1 leaves lightning, wind and ground snow out.
 */
public class WeatherDrawingState {

    public WeatherData weatherData;
    public String dayString;
    public boolean error;
    public boolean connectError;
    public int drawClouds = -1;
    public int drawRain = 0;
    public int drawSnow = 0;
    public int drawWind = -1;
    public int drawLightning = -1;
    public int drawFog = 0;
    public int drawSnowOnTheGround = -1;
    public int drawNight = 0;

    /**
     * @param night 1 at night, else 0
     * @param day 1 to 7, Monday to Sunday
     */
    public WeatherDrawingState(WeatherData data, int night, int day) {
        weatherData = data;
        drawNight = night;
        dayString = DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.ENGLISH);

        // OpenWeatherMap condition ids, by group. -2 is WeatherPoller's placeholder for a failed
        // fetch.
        int id = data.ID;
        switch (id / 100) {
            case 2 -> { // thunderstorm
                drawLightning = 0;
                drawRain = 2;
                drawClouds = 4;
            }
            case 3 -> { // drizzle
                drawRain = 1;
                drawClouds = 3;
            }
            case 5 -> { // rain and showers, more layers as the intensity rises: 500 -> 1, 504 -> 4
                drawRain = Math.min(id % 10 + 1, 4);
                drawClouds = 4;
            }
            case 6 -> { // snow
                drawSnowOnTheGround = 0;
                drawClouds = 3;
                if (id / 10 == 61) { // sleet, rain and snow
                    drawRain = 1;
                    drawSnow = 1;
                } else {
                    drawSnow = Math.min(id % 10 + 1, 4);
                }
            }
            case 7 -> { // mist, smoke, haze, fog, dust, sand, ash; 771 squall and 781 tornado
                drawClouds = 2;
                if (id == 771 || id == 781) {
                    drawWind = 0;
                } else {
                    drawFog = 1;
                }
            }
            case 8 -> { // 800 clear, 801 to 804 more clouds
                if (id <= 804) {
                    drawClouds = id - 800;
                } else {
                    error = true;
                }
            }
            default -> {
                if (id == -2) {
                    connectError = true;
                } else {
                    error = true;
                }
            }
        }
    }

    public void copyFrom(WeatherDrawingState src) {
        weatherData.copyFrom(src.weatherData);
        dayString = src.dayString;
        error = src.error;
        connectError = src.connectError;
        drawClouds = src.drawClouds;
        drawRain = src.drawRain;
        drawSnow = src.drawSnow;
        drawWind = src.drawWind;
        drawLightning = src.drawLightning;
        drawFog = src.drawFog;
        drawSnowOnTheGround = src.drawSnowOnTheGround;
        drawNight = src.drawNight;
    }
}
