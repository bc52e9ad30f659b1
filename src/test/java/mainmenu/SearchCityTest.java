/*
 * Runs the full search path against the stub server. A city is typed into the menu, Start is
 * fired, and WeatherPoller fetches the data. Then either the menu has turned into the widget,
 * drawn from the shared ApplicationContext states, or an unknown city has left the menu with a
 * toast and a cancelled poll.
 */
package mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import animator.ContentsAnim;
import animator.weatheranimator.WeatherDrawingState;

import engine.App;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.Future;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import support.Fx;
import support.StubServer;

import weather.WeatherPoller;

/**
 * A city typed into the menu, fetched from the stand-in server.
 */
@ExtendWith(StubServer.class)
class SearchCityTest {

    App app;
    Stage stage;

    /**
     * Builds the App, types the city into child 2 and fires the Start button at child 3, all in
     * one FX task.
     */
    void search(String city) throws Exception {
        Fx.run(() -> {
            app = new App();
            stage = new Stage();
            app.start(stage);
            Parent menu = stage.getScene().getRoot();
            ((TextField) menu.getChildrenUnmodifiable().get(2)).setText(city);
            ((Button) menu.getChildrenUnmodifiable().get(3)).fire();
        });
    }

    @Test
    void aCityOfTwoWordsTurnsTheMenuIntoTheWidget() throws Exception {
        // The typed city has a run of spaces, but the stored city has single spaces, so runs of
        // spaces are collapsed before it is saved.
        search("Los   Angeles,CA");
        Fx.waitFor(() -> "Los Angeles,CA".equals(app.applicationContext.city));

        // Today and four day rows, drawn from the shared states that the poller filled.
        assertEquals(9, stage.getScene().getRoot().getChildrenUnmodifiable().size());
        // The widget stage stays above other windows.
        assertTrue(stage.isAlwaysOnTop());
        WeatherDrawingState today = app.applicationContext.weatherDrawingState;
        assertEquals(68.0, today.weatherData.temp);
        assertEquals(55.0, today.weatherData.temp_min);
        assertEquals(72.0, today.weatherData.temp_max);
        // drawClouds 0 comes only from id 800, so today's reply is clear sky.
        assertEquals(0, today.drawClouds);
        WeatherDrawingState[] days = app.applicationContext.DOWDrawingStates;
        for (int i = 0; i < 4; i++) {
            // Day rows start tomorrow, so index i names the day i + 1 days ahead.
            String name = LocalDate.now().plusDays(i + 1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            assertEquals(name, days[i].dayString);
            assertFalse(days[i].error || days[i].connectError);
        }
        // Day 1 of the data file: 801 70 56 74, eight 3-hour entries.
        assertEquals(70.0, days[0].weatherData.temp);
        assertEquals(74.0, days[0].weatherData.temp_max);
        // Id 801 gives 801 - 800 = 1 cloud level.
        assertEquals(1, days[0].drawClouds);
        // The remote frames are one layer of the widget.
        ContentsAnim remote = app.animationController.primaryAnimationUnit.manager.getDrawList().stream()
                .filter(c -> c.imageArray.length == 3).findFirst().orElseThrow();
        // The remote layer is found as the only one with three frames. Its last frame loaded
        // without error.
        assertFalse(remote.imageArray[2].isError());
    }

    @Test
    void anUnknownCityShowsTheToastKeepsTheMenuAndStopsPolling() throws Exception {
        search("Atlantis");
        Scene menu = stage.getScene();
        // The toast is a Popup window, so the test waits until one is open.
        Fx.waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup));

        Popup toast = (Popup) Window.getWindows().stream().filter(w -> w instanceof Popup).findFirst().orElseThrow();
        assertEquals("❌ Try format: Los Angeles,CA", ((Label) toast.getContent().get(0)).getText());
        assertSame(menu, stage.getScene());
        // The city stays null after a failed search.
        assertEquals(null, app.applicationContext.city);
        // Reads WeatherPoller's private task field by reflection to check that the polling Future
        // was cancelled.
        Field task = WeatherPoller.class.getDeclaredField("task");
        task.setAccessible(true);
        assertTrue(((Future<?>) task.get(app.weatherPoller)).isCancelled());
    }
}
