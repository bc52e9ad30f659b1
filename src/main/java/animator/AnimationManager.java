/*
 * Keeps a list of ContentsAnim layers and, as soon as it is constructed, runs a JavaFX
 * AnimationTimer that calls updateIndex on every layer each pulse while shouldUpdate is true.
 * procureRemoteImages separately builds a numbered image sequence from the assets server.
 */
package animator;

import debug.Debuggable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;

import javafx.animation.AnimationTimer;
import javafx.scene.image.Image;

public class AnimationManager extends Debuggable {
    private ArrayList<ContentsAnim> drawListInternal = new ArrayList<>();
    private boolean shouldUpdate = true;

    // The assets server, from WEATHER_ASSETS_URL when it is set.
    private static final String ASSETS_URL = System.getenv().getOrDefault("WEATHER_ASSETS_URL", "https://weather-app.example");

    /**
     * The caller's list is kept as the same object, so layers the caller adds to it later are
     * advanced too; the timer starts before the constructor returns.
     */
    public AnimationManager(ArrayList<ContentsAnim> drawListInternal) {
        super(AnimationManager.class.getSimpleName());
        this.drawListInternal = drawListInternal;
        startAnimation();
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public void printDebug() {

    }

    private void startAnimation() {
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                // Read on each pulse, so setting it false freezes every layer on its current frame
                // until it is set true again.
                if(shouldUpdate){
                    for (ContentsAnim c : drawListInternal) {
                        c.updateIndex(now);
                    }
                }
            }
        }.start();
    }

    public ArrayList<ContentsAnim> getDrawList() {
        return drawListInternal;
    }

    /**
     * Builds ASSETS_URL plus /images/blurb1.png through blurbN.png, so n of 3 fills slots 0 to 2
     * with blurb1, blurb2 and blurb3, and n of 0 returns an empty array.
     */
    public Image[] procureRemoteImages(int n) throws MalformedURLException, IOException {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            URI uri = URI.create(ASSETS_URL + "/images/blurb" + (i + 1) + ".png");
            Image actual = new Image(uri.toString());
            images[i] = actual;
        }
        return images;
    }

}
