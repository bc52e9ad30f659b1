package animator.interfacewindow;

import javafx.scene.control.Button;

/**
 * Builds close buttons in the widget's button style.
 */
public class ClosableFactory {

    /**
     * @param actions run in order when the button is clicked
     * @param offset {x, y} shift of the button from where its parent lays it out
     */
    public static Button getFormattedCloseButton(Runnable[] actions, int[] offset) {
        Button closeButton = new Button("x");
        closeButton.setStyle("-fx-background-color: #098bd1a7;"
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;");
        closeButton.setTranslateX(offset[0]);
        closeButton.setTranslateY(offset[1]);
        closeButton.setOnAction(e -> {
            for (Runnable r : actions) {
                r.run();
            }
        });
        return closeButton;
    }
}
