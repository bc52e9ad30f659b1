/*
 * Exercises the animation classes, building them on the JavaFX thread through Fx. It covers how a
 * ContentsAnim's frame cursor follows time stamps, how an AnimationManager steps a list that the
 * caller still holds, and how an AnimationConveyor paints a frame onto its canvas. It also checks
 * that the Debuggable dump writes to System.err.
 */
package animator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import debug.Debuggable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import support.Fx;

class AnimationLibraryTest {

    @Test
    void aFrameCursorStepsAtItsSpeedAndWraps() throws Exception {
        // The asserts below trace the cursor. The update at 0 moves it to 1, and 99 is still
        // inside the same step, so it stays at 1. The nine updates from 100 to 900 make ten
        // advances in all, and the tenth wraps back to 0.
        ContentsAnim rain = Fx.call(() -> new ContentsAnim("rain", 10, 0, 100));

        rain.updateIndex(0);
        assertEquals(1, rain.getCurrentFrameIndex());
        rain.updateIndex(99);
        assertEquals(1, rain.getCurrentFrameIndex());
        for (int t = 100; t <= 900; t += 100) {
            rain.updateIndex(t);
        }
        assertEquals(0, rain.getCurrentFrameIndex());

        // The copy shares the image array but starts at 5, so its first update lands on 6.
        ContentsAnim copy = rain.copy(5);
        assertSame(rain.imageArray, copy.imageArray);
        copy.updateIndex(1000);
        assertEquals(6, copy.getCurrentFrameIndex());
    }

    @Test
    void theManagerStepsTheCallersListUntilPaused() throws Exception {
        ArrayList<ContentsAnim> list = new ArrayList<>();
        // The manager gets the list while it is still empty, and rain is added afterwards. The
        // index can only move if the manager reads the caller's live list rather than a copy of
        // it.
        AnimationManager manager = Fx.call(() -> new AnimationManager(list));
        ContentsAnim rain = Fx.call(() -> new ContentsAnim("rain", 10, 0, 1));
        Fx.run(() -> list.add(rain));
        Fx.waitFor(() -> rain.getCurrentFrameIndex() != 0);

        // Once updates are switched off, the index must stay the same over 200 ms.
        Fx.run(() -> manager.setShouldUpdate(false));
        int frame = Fx.call(rain::getCurrentFrameIndex);
        Thread.sleep(200);
        assertEquals(frame, (int) Fx.call(rain::getCurrentFrameIndex));
    }

    @Test
    void theConveyorDrawsTheCurrentFrameOnItsCanvas() throws Exception {
        Pane root = new Pane();
        Fx.run(() -> {
            WritableImage red = new WritableImage(2, 2);
            // i % 2 and i / 2 walk the four pixels (0,0), (1,0), (0,1) and (1,1), so the whole 2×2
            // image is red.
            for (int i = 0; i < 4; i++) {
                red.getPixelWriter().setColor(i % 2, i / 2, Color.RED);
            }
            ArrayList<ContentsAnim> list = new ArrayList<>();
            list.add(new ContentsAnim(new Image[] { red }, 1, 0, 0));
            // The scale is min(64 / 2, 64 / 2) = 32, so the image fills the whole 64×64 canvas,
            // and pixel (32, 32) falls inside it.
            new AnimationConveyor(list, 0, 0, 64, 64).addToRoot(root);
        });
        // Gives the AnimationTimer time to run draw at least once before the snapshot.
        Thread.sleep(300);

        Color centre = Fx.call(() -> root.getChildren().get(0).snapshot(new SnapshotParameters(), null)
                .getPixelReader().getColor(32, 32));
        assertEquals(Color.RED, centre);
    }

    @Test
    void theDebugDumpPrintsEachRegisteredObject() throws Exception {
        // The object is only created, not kept. The dump is still expected to print its
        // ContentsAnim header, so construction must register it with Debuggable.
        Fx.call(() -> new ContentsAnim("night", 1, 0, 0));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream original = System.err;
        // System.err is swapped for a buffer and restored in finally, so later tests print to the
        // real stream even if the dump throws.
        System.setErr(new PrintStream(err, true));
        try {
            Debuggable.printAllDebuggingInfo();
        } finally {
            System.setErr(original);
        }
        assertTrue(err.toString().contains("____ContentsAnim____"));
    }
}
