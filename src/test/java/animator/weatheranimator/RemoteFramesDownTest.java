package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import support.Fx;

/**
 * With no assets server, or one that answers with an error page, the error overlay stands in for
 * the remote frames.
 */
class RemoteFramesDownTest {

    @Test
    void aFailedFetchDrawsTheErrorOverlayInstead() throws Exception {
        AnimationManagerW m = Fx.call(AnimationManagerW::new);

        assertEquals("clouds_0_ tree details ground_error", LayersTest.layers(m, 800, 0));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("stub.port")), 0);
        server.start();
        try {
            assertEquals("clouds_0_ tree details ground_error", LayersTest.layers(m, 800, 0));
        } finally {
            server.stop(0);
        }
    }
}
