/*
 * Builds a fixed set of weather animation layers once, then turns a WeatherDrawingState into an
 * ordered list of layers that getDrawList hands out. The constructor starts an AnimationTimer that
 * calls updateIndex on every entry of the current list each frame while shouldUpdate is true.
 * procureAnim_Contents also fetches a frame count and that many images from the assets server over
 * blocking HTTP and adds them as one extra layer; a failed fetch adds the error layer instead.
 * This class replaces the list as a whole on each call rather than editing it.
 */
package animator.weatheranimator;

import animator.ContentsAnim;

import debug.Debuggable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import javafx.animation.AnimationTimer;
import javafx.scene.image.Image;

public class AnimationManagerW extends Debuggable {

    private ContentsAnim tree;
    private ContentsAnim details;

    // clouds
    private ContentsAnim cloud0;
    private ContentsAnim cloud1;
    private ContentsAnim cloud2;
    private ContentsAnim cloud3;
    private ContentsAnim cloud4;

    // error
    private ContentsAnim error;

    //connection error
    private ContentsAnim connectionError;

    private ContentsAnim night;

    private ContentsAnim fog;


    // accessories
    private ContentsAnim lightning;
    private ContentsAnim wind;

    // rain
    private ContentsAnim rain1;
    private ContentsAnim rain2;
    private ContentsAnim rain3;
    private ContentsAnim rain4;

    /**
     * Holds rain1 to rain4 in this order, so a rain count N selects the first N entries.
     */
    private ContentsAnim allRain[];

    // snow
    private ContentsAnim ground_snow;

    private ContentsAnim snow1;
    private ContentsAnim snow2;
    private ContentsAnim snow3;
    private ContentsAnim snow4;

    /**
     * Holds snow1 to snow4 in this order, so a snow count N selects the first N entries.
     */
    private ContentsAnim allSnow[];

    /**
     * Starts empty, so nothing advances and nothing is handed out until procureAnim_Contents has
     * run once.
     */
    private ArrayList<ContentsAnim> drawListInternal = new ArrayList<>();

    // when false, the drawn animations stop advancing frames
    private boolean shouldUpdate = true;

    // The assets server, from WEATHER_ASSETS_URL when it is set.
    private static final String ASSETS_URL = System.getenv().getOrDefault("WEATHER_ASSETS_URL", "https://weather-assets.example");

    /**
     * Registers with Debuggable under the simple class name, so a second instance replaces the
     * first one in that registry.
     */
    AnimationManagerW() {
        super(AnimationManagerW.class.getSimpleName());
        initAnimations();
        startAnimation();
    }

    private void initAnimations() {

        tree = new ContentsAnim("tree", 10, 0, 120_000_000);
        details = new ContentsAnim("details", 10, 0, 120_000_000);

        cloud0 = new ContentsAnim("clouds_0_", 1, 0, 180_000_000);
        cloud1 = new ContentsAnim("clouds_1_", 11, 0, 120_000_000);
        cloud2 = new ContentsAnim("clouds_2_", 11, 0, 120_000_000);
        cloud3 = new ContentsAnim("clouds_3_", 11, 0, 120_000_000);
        cloud4 = new ContentsAnim("clouds_4_", 11, 0, 120_000_000);

        night = new ContentsAnim("night", 1, 0, 0);

        ground_snow = new ContentsAnim("ground_snow", 1, 0, 0);

        rain1 = new ContentsAnim("rain", 10, 0, 20_000_000);
        lightning = new ContentsAnim("lightning", 11, 0, 120_000_000);
        wind = new ContentsAnim("wind", 8, 0, 120_000_000);

        fog = new ContentsAnim("fog", 1, 0, 20_000_000);

        snow1 = new ContentsAnim("snow", 10, 0, 120_000_000);

        // The extra snow and rain layers are built from snow1 and rain1 with copy and a different
        // argument each, instead of being loaded by name.
        snow2 = snow1.copy(2);

        snow3 = snow1.copy(5);

        snow4 = snow1.copy(8);

        rain2 = rain1.copy(1);

        rain3 = rain1.copy(2);

        rain4 = rain1.copy(3);

        // snow 4

        allSnow = new ContentsAnim[]{snow1, snow2, snow3, snow4};

        // rain 4
        allRain = new ContentsAnim[]{rain1, rain2, rain3, rain4};

        error = new ContentsAnim("ground_error", 1, 0, 0);

        connectionError = new ContentsAnim("connecterror", 1, 0, 0);

    }

    /**
     * Only gates frame advancing; the timer keeps firing and the draw list stays as it is.
     */
    public void setShouldUpdate(boolean b) {
        shouldUpdate = b;
    }

    private void startAnimation() {
        new AnimationTimer() {
            // JavaFX calls handle once per pulse with the pulse time in nanoseconds, and every
            // entry in the list gets that same timestamp.
            public void handle(long currentNanoTime) {
                if (shouldUpdate) {
                    for (ContentsAnim c : drawListInternal) {
                        c.updateIndex(currentNanoTime);
                    }
                }
            }
        }.start();
    }

    public ArrayList<ContentsAnim> getDrawList() {
        return drawListInternal;
    }

    /**
     * Builds one Image per frame from ASSETS_URL plus /images/blurbN.png, with N running from 1 to
     * num, so num 3 loads blurb1 to blurb3; num 0 gives an empty array and a negative num throws
     * NegativeArraySizeException.
     */
    public Image[] procureRemoteImages(int num) throws MalformedURLException, IOException {
        Image toSend[] = new Image[num];
        for (int i = 0; i < num; i++) {
            URI uri = URI.create(ASSETS_URL + "/images/blurb" + (i + 1) + ".png");
            toSend[i] = new Image(uri.toString());
        }
        return toSend;
    }


    /**
     * Blocks the calling thread. A status other than 200 throws IOException; the trimmed body
     * must then be a plain integer, or parseInt throws NumberFormatException.
     */
    public int getRemoteAnimationSlidesLen() throws IOException, InterruptedException {
        URI uri = URI.create(ASSETS_URL + "/images/len.txt");
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder(uri).build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("len.txt answered HTTP " + response.statusCode());
        }
        return Integer.parseInt(response.body().trim());
    }

    /**
     * Each flag follows its own rule: drawClouds adds exactly one cloud layer for values 0 to 4
     * and none otherwise; lightning, wind and ground snow are added for any value of 0 or more, so
     * only negative values turn them off; night needs exactly 1, and fog needs a value above 0.
     */
    public void procureAnim_Contents(WeatherDrawingState state) {
        // remote animation, stays null if it could not be loaded
        ContentsAnim remoteFrames = null;
        ArrayList<ContentsAnim> items = new ArrayList<>();

        boolean isErroring = state.error;
        boolean isConnectionError = state.connectError;

        try {
            // An IOException (including a non-200 status) or an InterruptedException leaves
            // remoteFrames null and turns on the error layer; a NumberFormatException from a
            // non-numeric body is not caught and leaves the method before the draw list changes.
            int len = getRemoteAnimationSlidesLen();
            Image imgs[] = procureRemoteImages(len);
            // The frame count passed here equals the number of images fetched, so the two always
            // match.
            remoteFrames = new ContentsAnim(imgs, len, 0, 240_000_000);
        } catch (IOException e) {
            e.printStackTrace();
            isErroring = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            isErroring = true;
        }

        int drawRain = state.drawRain;
        int drawSnow = state.drawSnow;
        int drawWind = state.drawWind;
        int drawClouds = state.drawClouds;
        int drawLightning = state.drawLightning;
        int drawFog = state.drawFog;
        int drawSnowOnTheGround = state.drawSnowOnTheGround;
        int drawNight = state.drawNight;

        // THE BACKGROUND CLOUDS
        switch (drawClouds) {
            case (0) -> {
                items.add(cloud0);
            }
            case (1) -> {
                items.add(cloud1);
            }
            case (2) -> {
                items.add(cloud2);
            }

            case (3) -> {
                items.add(cloud3);
            }
            case (4) -> {
                items.add(cloud4);
            }
        }

        // ADD THE LIGHTNING IF NECESSARY
        if (drawLightning >= 0) {
            items.add(lightning);
        }

        // THE TREE AND DETAILS
        items.add(tree);
        items.add(details);

        // ADD THE ERROR IF NECESSARY
        if (isErroring) {
            items.add(error);
        }

        // HANDLE CONNECTION ERROR IF NEEDED
        if (isConnectionError) {
            items.add(connectionError);
        }

        // ADD THE SNOW IF NECESSARY
        if (drawSnow >= 0) {
            // Adds the first drawSnow snow layers, so 2 adds snow1 and snow2 and 0 adds none; a
            // value above 4 indexes past allSnow and throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < drawSnow; i++) {
                items.add(allSnow[i]);
            }
        }

        // ADD THE RAIN IF NECESSARY
        if (drawRain >= 0) {
            // Same rule as snow: drawRain must stay at 4 or below.
            for (int i = 0; i < drawRain; i++) {
                items.add(allRain[i]);
            }
        }

        // ADD THE WIND IF NECESSARY
        if (drawWind >= 0) {
            items.add(wind);
        }

        // ADD THE SNOW STUFF IF NECESSARY
        if (drawSnowOnTheGround >= 0) {
            items.add(ground_snow);
        }

        // ADD THE NIGHT IF NECESSARY
        if (drawNight == 1) {
            items.add(night);
        }

        if (remoteFrames != null) {
            items.add(remoteFrames);
        }

        // ADD FOG IF NECESSARY
        if (drawFog > 0) {
            items.add(fog);
        }


        // SUBMIT THE ARRAY LIST
        drawListInternal = new ArrayList<>(items);
    }

    @Override
    public void printDebug() {
    }
}
