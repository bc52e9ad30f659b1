/*
 * Tests WeatherClient and WeatherPoller against the stub server. The data lines quoted in the
 * comments give the expected ids and temperatures. Each WeatherData is compared as one
 * space-joined string built by line, in the order id, temp, temp_min, temp_max, feels_like.
 */
package weather;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import animator.weatheranimator.AnimationControllerW;
import animator.weatheranimator.WeatherDrawingState;

import engine.ApplicationContext;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import support.Fx;
import support.StubServer;

/**
 * WeatherClient and WeatherPoller against the stand-in server.
 */
@ExtendWith(StubServer.class)
class WeatherPollerTest {

    @Test
    void clientGivesTodayThenTheNextFourDaysFromTheForecast() throws Exception {
        WeatherClient client = new WeatherClient();
        // callData returns five entries: index 0 is today and indices 1 to 4 are the next four
        // days.
        WeatherData[] data = client.callData("london");

        // London; 8; 16; 500 46.5 41 50; 803 45 40 48; 800 44 37 47; 601 34 30 36; 741 40 36 42
        assertEquals(5, data.length);
        // In each expected line, feels_like equals temp.
        assertEquals("500 46.5 41.0 50.0 46.5", line(data[0]));
        assertEquals("803 45.0 40.0 48.0 45.0", line(data[1]));
        assertEquals("741 40.0 36.0 42.0 40.0", line(data[4]));
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // By the quoted 8 and 16, it is night when the UTC hour is below 8 or at least 16. So
        // 07:00 and 16:00 are night and 12:00 is not.
        assertEquals(hour < 8 || hour >= 16, client.isNight());
    }

    static String line(WeatherData d) {
        return d.ID + " " + d.temp + " " + d.temp_min + " " + d.temp_max + " " + d.feels_like;
    }

    @Test
    void eachPollRefreshesTheSharedStatesInPlace() throws Exception {
        ApplicationContext context = new ApplicationContext();
        WeatherDrawingState today = context.weatherDrawingState;
        // Keeps the original objects. WeatherDrawingState does not override equals, so
        // assertArrayEquals later compares identity.
        WeatherDrawingState[] days = context.DOWDrawingStates.clone();
        // The poller needs an AnimationControllerW, which needs a Stage, so both are built on the
        // FX thread.
        WeatherPoller poller = Fx.call(() -> new WeatherPoller(new AnimationControllerW(null, context, new Stage()),
                context.weatherDrawingState, context.DOWDrawingStates));

        // Atlantis reports failure through the callback, and the shared states, the last day's
        // included, are marked connectError.
        assertFalse(poll(poller, "Atlantis"));
        Fx.waitFor(() -> today.connectError && days[3].connectError);

        assertTrue(poll(poller, "Oslo"));
        Fx.waitFor(() -> !today.connectError);
        // A successful poll updates the same objects rather than replacing them.
        assertSame(today, context.weatherDrawingState);
        assertArrayEquals(days, context.DOWDrawingStates);
        // Oslo; 9; 14; 602 25 18 28; 611 30 27 33; ... ; 800 22 15 27
        assertEquals("602 25.0 18.0 28.0 25.0", line(today.weatherData));
        // Id 602 gives min(2 + 1, 4) = 3 snow layers and turns ground snow on.
        assertEquals(3, today.drawSnow);
        assertEquals(0, today.drawSnowOnTheGround);
        assertEquals("800 22.0 15.0 27.0 22.0", line(days[3].weatherData));
        // Id 800 gives 800 - 800 = 0, clear sky.
        assertEquals(0, days[3].drawClouds);
        assertFalse(days[3].connectError);
        // Stops polling so no fetch outlives the test.
        poller.stop();
    }

    static boolean poll(WeatherPoller poller, String city) throws Exception {
        // start reports success or failure through the callback. The future turns that into a
        // result the test can wait on for up to 20 s.
        CompletableFuture<Boolean> ok = new CompletableFuture<>();
        poller.start(city, ok::complete);
        return ok.get(20, TimeUnit.SECONDS);
    }
}
