/*
 * Drives AnimationControllerW with synthetic mouse events from Fx. Each test opens a fresh widget
 * on a 1280×1024 screen and finds its buttons by label among the scene root's children. The tests
 * check visibility, window position, whether the animation is paused, and shutdown. The close test
 * is ordered last because after it the FX thread is gone.
 */
package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import animator.ContentsAnim;

import engine.ApplicationContext;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import support.Fx;

/**
 * The widget's hover, close, pin, minimize and forecast buttons.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WidgetButtonsTest {

    /**
     * Both fields are rebuilt before each test by openWidget.
     */
    AnimationControllerW widget;
    Parent root;

    @BeforeEach
    void openWidget() throws Exception {
        ApplicationContext context = new ApplicationContext();
        context.screenWidth = 1280;
        context.screenHeight = 1024;
        // The Stage has to be created on the FX thread, so the widget is constructed inside
        // Fx.call.
        widget = Fx.call(() -> new AnimationControllerW(null, context, new Stage()));
        Fx.run(widget::start);
        root = widget.stage.getScene().getRoot();
    }

    Button button(String text) {
        // If no button has the label, orElseThrow fails the test with NoSuchElementException.
        return (Button) root.getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button && ((Button) n).getText().equals(text)).findFirst().orElseThrow();
    }

    boolean allShown(String... texts) {
        // Stops at the first hidden button.
        for (String t : texts) {
            if (!button(t).isVisible())
                return false;
        }
        return true;
    }

    @Test
    void hoverShowsTheButtonsAndLeavingHidesThemUnlessMinimized() throws Exception {
        Fx.run(() -> Fx.mouse(root, MouseEvent.MOUSE_ENTERED, 0, 0));
        // Entering the widget shows all four buttons.
        assertTrue(allShown("x", "🖈", "-", "📅"));

        Fx.run(() -> Fx.mouse(root, MouseEvent.MOUSE_EXITED, 0, 0));
        // Leaving hides the close, pin and minimize buttons. The forecast button is not checked
        // here.
        assertFalse(button("x").isVisible() || button("🖈").isVisible() || button("-").isVisible());

        // After minimizing, leaving the widget must keep the minimize button visible so the widget
        // can be restored.
        Fx.run(() -> {
            Fx.mouse(root, MouseEvent.MOUSE_ENTERED, 0, 0);
            Fx.click(button("-"));
            Fx.mouse(root, MouseEvent.MOUSE_EXITED, 0, 0);
        });
        assertTrue(button("-").isVisible());
    }

    /**
     * Presses on the main canvas, drags 40 px right and 30 px down in screen coordinates, then
     * releases.
     */
    void drag(double fromX, double toX) {
        Node canvas = widget.primaryAnimationUnit.getCanvas();
        Fx.mouse(canvas, MouseEvent.MOUSE_PRESSED, fromX, 100);
        Fx.mouse(canvas, MouseEvent.MOUSE_DRAGGED, toX, 130);
        Fx.mouse(canvas, MouseEvent.MOUSE_RELEASED, toX, 130);
    }

    @Test
    void unpinnedTheMainCanvasDragsTheWindowAndRepinningSnapsItBack() throws Exception {
        Stage stage = widget.stage;
        assertEquals(1152, stage.getX());
        Fx.run(() -> drag(900, 940));
        // While pinned, the drag leaves the window where it started.
        assertEquals(1152, stage.getX());

        Fx.run(() -> {
            // Unpinning lets the same drag move the window by its 40 px, from 1152 to 1192.
            Fx.click(button("🖈"));
            drag(900, 940);
        });
        assertEquals(1192, stage.getX());
        assertEquals(60, stage.getY());

        // Unpinned, the pin button's label becomes 📌. Clicking it snaps the window back to the
        // pinned spot and sets isPinned again.
        Fx.run(() -> Fx.click(button("📌")));
        assertEquals(1152, stage.getX());
        assertEquals(35, stage.getY());
        assertTrue(widget.isPinned);
    }

    @Test
    void minimizeCollapsesAndPausesThenRestoresTheMainCanvas() throws Exception {
        // Fills the draw list from the first day's state, so a tree layer exists whose frames can
        // be watched.
        widget.primaryAnimationUnit.manager.procureAnim_Contents(widget.DOWState[0]);
        ContentsAnim tree = widget.primaryAnimationUnit.manager.getDrawList().stream()
                .filter(c -> c.fileBaseName.equals("tree")).findFirst().orElseThrow();

        Fx.run(() -> Fx.click(button("-")));
        assertFalse(widget.primaryAnimationUnit.isVisible());
        for (AnimationConveyorW day : widget.DOWAnimations) {
            assertFalse(day.isVisible());
        }
        // An unchanged tree frame over 300 ms shows that minimizing also pauses the animation.
        int frame = Fx.call(tree::getCurrentFrameIndex);
        Thread.sleep(300);
        assertEquals(frame, (int) Fx.call(tree::getCurrentFrameIndex));

        // The pointer reaches − before the click that restores; hovering keeps its styling.
        Fx.run(() -> {
            // The pointer enters the button before the click, as a real pointer would. The style
            // asserted next must be the hover one.
            Fx.mouse(button("-"), MouseEvent.MOUSE_ENTERED, 0, 0);
            Fx.click(button("-"));
        });
        assertTrue(button("-").getStyle().contains("#7b070776"));
        assertTrue(widget.primaryAnimationUnit.isVisible());
        // Restoring brings back only the main canvas, and the day rows stay hidden.
        assertFalse(widget.DOWAnimations[0].isVisible());
        Thread.sleep(300);
        // The frame moves again, so restoring also resumes the animation.
        assertNotEquals(frame, (int) Fx.call(tree::getCurrentFrameIndex));
    }

    boolean dayRowsShown() {
        // Returns false at the first hidden day row.
        for (AnimationConveyorW day : widget.DOWAnimations) {
            if (!day.isVisible())
                return false;
        }
        return true;
    }

    @Test
    void theForecastButtonHidesAndShowsTheDayRows() throws Exception {
        assertTrue(dayRowsShown());
        Fx.run(() -> Fx.click(button("📅")));
        // Only the first and last rows are checked as hidden.
        assertFalse(widget.DOWAnimations[0].isVisible() || widget.DOWAnimations[3].isVisible());

        Fx.run(() -> Fx.click(button("📅")));
        assertTrue(dayRowsShown());

        // Restored from minimized, the rows come back with one click.
        Fx.run(() -> {
            // Minimize and restore hide the rows, as shown above, so a single forecast click must
            // be enough to show them again.
            Fx.click(button("-"));
            Fx.click(button("-"));
            Fx.click(button("📅"));
        });
        assertTrue(dayRowsShown());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void closeExitsAndRunsTheShutdownListeners() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        widget.addShutDownListener(() -> ran.set(true));
        // Asks the FX thread for itself, so the test can later wait for that thread to end.
        Thread fxThread = Fx.call(Thread::currentThread);

        Fx.run(() -> Fx.click(button("x")));

        // The listener has already run when the click returns, so it runs during the close action.
        assertTrue(ran.get());
        // Waits up to 10 s for the FX thread to exit.
        fxThread.join(10_000);
        assertFalse(fxThread.isAlive());
    }
}
