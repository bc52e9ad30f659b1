package animator;

import java.util.ArrayList;

import javafx.animation.AnimationTimer;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;

/**
 * One canvas redrawn every pulse with the current image of each item in the list, fitted to the
 * canvas. An AnimationManager steps the frames of that same list.
 */
public class AnimationConveyor {

    private final Canvas canvas;
    private final AnimationManager manager;
    private GraphicsContext gc;

    public AnimationConveyor(ArrayList<ContentsAnim> list, double xPos, double yPos, int width, int height) {
        canvas = new Canvas(width, height);
        canvas.setLayoutX(xPos);
        canvas.setLayoutY(yPos);
        manager = new AnimationManager(list);
        gc = canvas.getGraphicsContext2D();

        new AnimationTimer() {
            @Override
            public void handle(long now) {
                AnimationConveyor.this.draw();
            }
        }.start();
    }

    public void draw() {
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        for (ContentsAnim c : manager.getDrawList()) {
            Image img = c.getCurrentImage();
            if (img == null)
                continue;
            // Fits inside the canvas keeping the aspect ratio, centred.
            double scale = Math.min(canvas.getWidth() / img.getWidth(), canvas.getHeight() / img.getHeight());
            double drawWidth = img.getWidth() * scale;
            double drawHeight = img.getHeight() * scale;
            gc.drawImage(img, (canvas.getWidth() - drawWidth) / 2, (canvas.getHeight() - drawHeight) / 2,
                    drawWidth, drawHeight);
        }
    }

    public void addToRoot(Pane root) {
        root.getChildren().add(canvas);
    }
}
