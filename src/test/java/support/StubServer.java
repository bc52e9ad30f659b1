/*
 * A JUnit extension that launches stubs/WeatherStub.java as a child JVM before a test class and
 * stops it afterwards. The port comes from the stub.port system property. beforeAll returns only
 * once a TCP connect to that port succeeds.
 */
package support;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Runs stubs/WeatherStub.java, as README starts it, on the port that WEATHER_API_URL names, for
 * the tests of one class.
 */
public class StubServer implements BeforeAllCallback, AfterAllCallback {

    /**
     * The child process, started in beforeAll and destroyed in afterAll.
     */
    private Process stub;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        // parseInt throws if stub.port is not set, so the class fails before anything starts.
        int port = Integer.parseInt(System.getProperty("stub.port"));
        // Uses the running JDK's java launcher from java.home. Output and errors are discarded, so
        // a full pipe cannot block the child.
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/WeatherStub.java", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        // Tries to connect every 200 ms for up to 60 s, and gives up early if the process has
        // died.
        while (System.nanoTime() < end && stub.isAlive()) {
            try (Socket s = new Socket("localhost", port)) {
                // A successful connect means the stub is listening. The socket is closed at once
                // by try-with-resources.
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        // The process is destroyed before throwing, so a failed start leaves no child running.
        stub.destroy();
        throw new IllegalStateException("stub did not start on port " + port);
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        stub.destroy();
        // Waits up to 10 s for the process to exit, so the port is free for the next test class.
        stub.waitFor(10, TimeUnit.SECONDS);
    }
}
