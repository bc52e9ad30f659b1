/*
 * Checks how AnimationManagerW turns condition ids into its draw list, written as one string of
 * layer names. The StubServer that runs for this class serves the three remote frames, which
 * appear near the end of each expected string as +3.
 */
package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import animator.ContentsAnim;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import support.Fx;
import support.StubServer;

import weather.WeatherData;

/**
 * Condition ids to the draw list, with the stand-in assets server serving three remote frames.
 */
@ExtendWith(StubServer.class)
class LayersTest {

    /**
     * The draw list's base names; copies of a layer and the remote frames have none and show as
     * +frames.
     */
    static String layers(AnimationManagerW manager, int id, int night) {
        // Only the id and the night flag vary. The same manager is reused across all the asserts,
        // so each call must replace the previous draw list rather than add to it.
        manager.procureAnim_Contents(new WeatherDrawingState(new WeatherData(id, 50, 55, 45, 48), night, 1));
        return manager.getDrawList().stream()
                .map(c -> c.fileBaseName.isEmpty() ? "+" + c.imageArray.length : c.fileBaseName)
                .collect(Collectors.joining(" "));
    }

    @Test
    void conditionIdsPickTheirLayers() throws Exception {
        // The manager is built on the FX thread.
        AnimationManagerW m = Fx.call(AnimationManagerW::new);

        // Id 202 sets two rain layers, shown as rain plus one +10 copy. Id 504 gives min(4 + 1, 4)
        // = 4 rain layers, which is rain followed by three copies.
        assertEquals("clouds_4_ lightning tree details rain +10 +3", layers(m, 202, 0));
        assertEquals("clouds_3_ tree details rain +3", layers(m, 300, 0));
        assertEquals("clouds_4_ tree details rain +3", layers(m, 500, 0));
        assertEquals("clouds_4_ tree details rain +10 +10 +10 +3", layers(m, 504, 0));
        // Id 601 gives min(1 + 1, 4) = 2 snow layers. Id 611 has 61 as its first two digits, so it
        // takes the sleet branch with one rain layer and one snow layer.
        assertEquals("clouds_3_ tree details snow +10 ground_snow +3", layers(m, 601, 0));
        assertEquals("clouds_3_ tree details snow rain ground_snow +3", layers(m, 611, 0));
        // Fog comes after the remote frames, while wind, lightning and night come before them.
        assertEquals("clouds_2_ tree details +3 fog", layers(m, 741, 0));
        assertEquals("clouds_2_ tree details wind +3", layers(m, 781, 0));
        assertEquals("clouds_0_ tree details night +3", layers(m, 800, 1));
        assertEquals("clouds_3_ tree details +3", layers(m, 803, 0));
        // Ids -2, 999 and 805 leave drawClouds at -1, so no cloud background is drawn. Id -2 gets
        // the connection overlay, and the other two get the error overlay.
        assertEquals("tree details connecterror +3", layers(m, -2, 0));
        assertEquals("tree details ground_error +3", layers(m, 999, 0));
        assertEquals("tree details ground_error +3", layers(m, 805, 0));
    }

    @Test
    void theRemoteFramesAreOneMoreAnimatedLayer() throws Exception {
        AnimationManagerW m = Fx.call(AnimationManagerW::new);
        layers(m, 800, 0);
        List<ContentsAnim> list = m.getDrawList();
        // The remote frames are the last item in the list.
        ContentsAnim remote = list.get(list.size() - 1);

        assertEquals(3, remote.imageArray.length);
        for (var frame : remote.imageArray) {
            // isError is false on every frame, so each of the three images loaded.
            assertFalse(frame.isError());
        }
        int first = remote.getCurrentFrameIndex();
        // A change after 350 ms shows that the manager steps this layer like any other.
        Thread.sleep(350);
        assertNotEquals(first, (int) Fx.call(remote::getCurrentFrameIndex));
    }
}
