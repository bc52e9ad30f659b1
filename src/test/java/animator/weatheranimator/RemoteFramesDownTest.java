package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import support.Fx;

/**
 * With no assets server, the error overlay stands in for the remote frames.
 */
class RemoteFramesDownTest {

    @Test
    void aFailedFetchDrawsTheErrorOverlayInstead() throws Exception {
        AnimationManagerW m = Fx.call(AnimationManagerW::new);

        assertEquals("clouds_0_ tree details ground_error", LayersTest.layers(m, 800, 0));
    }
}
