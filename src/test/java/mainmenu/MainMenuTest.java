/*
 * Starts App on a fresh Stage for each test, with no weather server listening. It checks the
 * menu's layout, the rejection of a blank city and the shutdown done by the close button. The
 * menu's children are read by position: 0 is close, 1 the canvas, 2 the city field and 3 Start.
 * The close test is ordered last because it ends the FX thread.
 */
package mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import engine.App;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import support.Fx;

/**
 * The main menu, with no server running.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainMenuTest {

    App app;
    Stage stage;

    /**
     * Builds App and its Stage on the FX thread and returns the root's live, unmodifiable child
     * list.
     */
    List<Node> startMenu() throws Exception {
        return Fx.call(() -> {
            app = new App();
            stage = new Stage();
            app.start(stage);
            return stage.getScene().getRoot().getChildrenUnmodifiable();
        });
    }

    @Test
    void startOpensTheMenuOnATransparentStage() throws Exception {
        List<Node> menu = startMenu();

        assertEquals(StageStyle.TRANSPARENT, stage.getStyle());
        assertTrue(stage.isShowing());
        assertEquals("x", ((Button) menu.get(0)).getText());
        assertInstanceOf(Canvas.class, menu.get(1));
        assertEquals("Enter a City", ((TextField) menu.get(2)).getPromptText());
        assertEquals("Start", ((Button) menu.get(3)).getText());
    }

    @Test
    void blankCityTurnsTheFieldRedAndFetchesNothing() throws Exception {
        List<Node> menu = startMenu();
        TextField city = (TextField) menu.get(2);
        Scene scene = stage.getScene();

        // Start is fired with the field still empty. Then three spaces are typed and Enter is
        // pressed, so two ways of submitting a blank city are tried.
        Fx.run(() -> {
            ((Button) menu.get(3)).fire();
            city.setText("   ");
            city.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        // A fetch would fail at once with no server and mark the shared state.
        Thread.sleep(1000);

        // The field's style must now contain the marker colour.
        assertTrue(city.getStyle().contains("#5a0f0f"));
        // No connectError, no stored city and the same scene show that no fetch started and the
        // menu stayed.
        assertFalse(app.applicationContext.weatherDrawingState.connectError);
        assertNull(app.applicationContext.city);
        assertSame(scene, stage.getScene());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void closeStopsPollingAndExits() throws Exception {
        List<Node> menu = startMenu();
        // The FX thread is captured before close so its end can be awaited.
        Thread fxThread = Fx.call(Thread::currentThread);

        Fx.run(() -> ((Button) menu.get(0)).fire());

        fxThread.join(10_000);
        assertFalse(fxThread.isAlive());
        // After close, start must be refused with RejectedExecutionException, the exception an
        // executor throws once it has been shut down.
        assertThrows(RejectedExecutionException.class, () -> app.weatherPoller.start("Oslo", ok -> { }));
    }
}
