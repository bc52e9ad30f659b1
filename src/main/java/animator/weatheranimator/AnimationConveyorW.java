/*
 * Renders one weather tile: a Canvas redrawn on every JavaFX pulse from the layers held by its own
 * AnimationManagerW and from the text in a WeatherDrawingState. The constructor loads the font,
 * places the canvas and starts two AnimationTimers, each calling draw, so draw runs twice per
 * pulse. Each draw clears the canvas and, when visible, paints every layer's current image scaled
 * to fit and centered, fans rain layers sideways, then writes the day label and three
 * temperatures. The caller puts the canvas into a Pane with addToRoot.
 */
package animator.weatheranimator;

import animator.ContentsAnim;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javafx.animation.AnimationTimer;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class AnimationConveyorW {

    private final Canvas canvas;
    public final AnimationManagerW manager;
    private final AnimationTimer timer;
    private WeatherDrawingState weatherState;
    private GraphicsContext gc;
    private Font fontStyling;

    /**
     * x and text baseline y of the day label; the temperature row starts at the same x.
     */
    private int[] textPos = new int[] { 10, 25 };

    FontFormatLocal font = FontFormatLocal.Museno;

    /**
     * Each constant pairs a font file path, relative to the classpath root, with the point size it
     * is loaded at.
     */
    public static enum FontFormatLocal {
        Djuwara("font/Djuwara/Djuwara-1jgBe.ttf", 12),
        Museno("font/Museno/Museno-3l4yp.ttf", 16);

        private String url;
        private int size;

        private FontFormatLocal(String url, int size) {
            this.url = url;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }

    }

    private boolean shouldDraw = true;

    /**
     * xPos and yPos become the canvas layout position inside the parent pane, and width and height
     * its size.
     */
    public AnimationConveyorW(double xPos, double yPos, int width, int height, WeatherDrawingState weatherState) {
        // Font.loadFont leaves the stream open, so it is closed here.
        try (InputStream fontStream = getClass().getResourceAsStream("/" + font.getUrl())) {
            fontStyling = Font.loadFont(
                    fontStream,
                    font.getSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.weatherState = weatherState;
        canvas = new Canvas(width, height);
        canvas.setLayoutX(xPos);
        canvas.setLayoutY(yPos);
        manager = new AnimationManagerW();

        gc = canvas.getGraphicsContext2D();

        timer = new AnimationTimer() {

            @Override
            public void handle(long now) {
                AnimationConveyorW.this.draw();
            }
        };
        timer.start();
        startAnimation();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    private void startAnimation() {
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                AnimationConveyorW.this.draw();
            }
        }.start();
    }

    public void setVisible(boolean state) {
        this.canvas.setVisible(state);
    }

    public boolean isVisible() {
        return this.canvas.isVisible();
    }

    public void draw() {

        System.out.println(AnimationConveyorW.class.getResource("/images"));

        // Clearing happens before the visibility test, so a hidden tile is left blank.
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

        if (canvas.isVisible() && shouldDraw) {
            String dayString = weatherState.dayString;
            // A missing day string is drawn as the text null rather than failing.
            dayString = dayString == null ? "null" : dayString;
            ArrayList<ContentsAnim> drawList = manager.getDrawList();
            int i = 0;
            // Rain fans out by its own index among the rain layers, not by i.
            int rainIndex = 0;
            // Counted beforehand so the fan of rain layers can be centered on the canvas.
            long rainCount = drawList.stream().filter(d -> d.fileBaseName.startsWith("rain")).count();
            for (ContentsAnim c : drawList) {
                Image img = c.getCurrentImage();
                if (img == null)
                    continue;

                // Fit scale keeps the aspect ratio: a 256 by 128 image on a 128 by 128 canvas gets
                // scale 0.5, draws 128 by 64, and is centered at x 0, y 32.
                double scale = Math.min(canvas.getWidth() / img.getWidth(), canvas.getHeight() / img.getHeight());
                double drawWidth = img.getWidth() * scale;
                double drawHeight = img.getHeight() * scale;

                double drawX = 0;
                double drawY = 0;

                // the snow offsets are computed but not applied to the drawn position
                if (c.fileBaseName.startsWith("snow")) {
                    double stagger = 6;
                    double shiftX = (i * stagger) - ((drawList.size() - 1) * (stagger / 2.0));
                    double shiftY = (i % 2 == 0) ? 0 : stagger / 2.0;

                    double snowX = (canvas.getWidth() - drawWidth) / 2.0 + shiftX;
                    double snowY = (canvas.getHeight() - drawHeight) / 2.0 + shiftY;
                }

                if (c.fileBaseName.startsWith("rain")) {
                    double stagger = 6;
                    // Each rain layer sits 6 pixels right of the previous one, centered around
                    // zero, and odd ones drop 3 pixels: with three rain layers the shifts are (-6,
                    // 0), (0, 3) and (6, 0).
                    double shiftX = (rainIndex * stagger) - ((rainCount - 1) * (stagger / 2.0));
                    double shiftY = (rainIndex % 2 == 0) ? 0 : stagger / 2.0;
                    rainIndex++;

                    drawX = (canvas.getWidth() - drawWidth) / 2.0 + shiftX;
                    drawY = (canvas.getHeight() - drawHeight) / 2.0 + shiftY;
                } else {
                    drawX = (canvas.getWidth() - drawWidth) / 2;
                    drawY = (canvas.getHeight() - drawHeight) / 2;
                }
                gc.drawImage(img, drawX, drawY, drawWidth, drawHeight);
                i++;
            }

            // draw day text
            gc.setFill(new Color(0, 0, 0, 0.5));
            gc.setFont(fontStyling);

            // Backdrop width is estimated as half the font size per character, so Monday at size
            // 16 gets 48 pixels; the box is 12 pixels high and ends on the text baseline.
            int w = (int) (fontStyling.getSize() * dayString.length() * 0.5);
            gc.fillRoundRect(textPos[0], textPos[1] - 12, w, 12, 10, 10);
            gc.setFill(Color.WHITE);
            gc.fillText(dayString, textPos[0], textPos[1]);
            // Minimum, current and maximum temperatures share one baseline at 25 plus 80 percent
            // of the canvas height, at x 10, 10 plus a third and 10 plus two thirds of the width.
            gc.fillText("" + weatherState.weatherData.temp_min, textPos[0], textPos[1] + canvas.getHeight() * 0.8);
            gc.fillText("" + weatherState.weatherData.temp, textPos[0] + canvas.getWidth() / 3, textPos[1] + canvas.getHeight() * 0.8);
            gc.fillText("" + weatherState.weatherData.temp_max, textPos[0] + canvas.getWidth() / 3 * 2, textPos[1] + canvas.getHeight() * 0.8);

        }

    }

    public void addToRoot(Pane root) {
        root.getChildren().add(canvas);
    }

}
