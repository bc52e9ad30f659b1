package engine;

import animator.weatheranimator.WeatherDrawingState;

import java.time.LocalDate;

import weather.WeatherData;

/**
 * State shared by the controllers. The drawing states are the instances that every canvas draws
 * and that WeatherPoller refreshes in place.
 */
public class ApplicationContext {

    public WeatherDrawingState weatherDrawingState = emptyState();
    /**
     * One state for each of the next four days.
     */
    public WeatherDrawingState[] DOWDrawingStates = { emptyState(), emptyState(), emptyState(), emptyState() };

    public double screenWidth;
    public double screenHeight;

    /**
     * The last city that was found, null until the first successful search.
     */
    public String city;

    private static WeatherDrawingState emptyState() {
        return new WeatherDrawingState(new WeatherData(-9999, -9999.0, -9999.0, -9999.0, -9999.0), 0,
                LocalDate.now().getDayOfWeek().getValue());
    }
}
