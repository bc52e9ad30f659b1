/*
 * Builds and drives a small always-on-top window showing a column of weather tiles: one main tile
 * on top and one row per day below it, each an AnimationConveyorW fed by a WeatherDrawingState
 * from the ApplicationContext. The constructor only creates the tiles; start must then be called
 * to build the scene, add the tiles and hover buttons, install dragging and show the stage at the
 * right screen edge. The minimize and forecast buttons toggle tile visibility and then copy each
 * tile's visibility into its manager's shouldUpdate, pausing hidden animations. The close button
 * requests JavaFX exit and then runs the registered shutdown listeners.
 */
package animator.weatheranimator;

import engine.ApplicationContext;

import java.util.ArrayList;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class AnimationControllerW {
    Pane root;
    public Stage stage;

    public final AnimationConveyorW primaryAnimationUnit;
    /**
     * Sized for four day rows; the constructor fills one entry per day state and the click
     * handlers visit every entry, so the context needs exactly four day states.
     */
    public final AnimationConveyorW[] DOWAnimations = new AnimationConveyorW[4];
    WeatherDrawingState[] DOWState;
    private Button closeButton, pinButton, minimizeButton, forecastButton;
    HBox hBox = new HBox();

    // Drag offset
    private double dragStartX;
    private double dragStartY;
    private double stageStartX;
    private double stageStartY;

    /**
     * While true, dragging the main tile does nothing and pinning again moves the window back to
     * the right edge.
     */
    boolean isPinned = true;
    /**
     * start places the window at pinnedY minus 5, while re-pinning uses pinnedY itself.
     */
    private int pinnedY = 35;
    private double screenWidth;
    private double screenHeight;
    private int sprWidth;
    private int sprHeight;
    // The day rows start shown.
    private boolean showForcast = true;
    // Set by the minimize button; hovering it may show the main canvas without restoring.
    private boolean isMinimized = false;

    private ArrayList<Runnable> shutdownL = new ArrayList<>();

    /**
     * Tiles are 128 pixels square and stacked: the main tile at y 0 and day i at 128 times (i +
     * 1), so four days sit at 128, 256, 384 and 512.
     */
    public AnimationControllerW(Application app, ApplicationContext ac, Stage primaryStage) {
        this.stage = primaryStage;

        WeatherDrawingState[] dos = ac.DOWDrawingStates;
        this.DOWState = dos;
        this.screenWidth = ac.screenWidth;
        this.screenHeight = ac.screenHeight;

        sprWidth = 128;
        sprHeight = 128;

        primaryAnimationUnit = new AnimationConveyorW(0, 0, sprWidth, sprHeight, ac.weatherDrawingState);
        for (int i = 0; i < dos.length; i++) {
            DOWAnimations[i] = new AnimationConveyorW(0, sprHeight * (i + 1), sprWidth, sprHeight, dos[i]);
        }

    }

    /**
     * The scene is 128 by 768, six tile heights, and an x of screenWidth minus 128 puts the
     * window's right side on the screen edge.
     */
    public void start() {
        Pane root = new Pane();
        root.setBackground(Background.EMPTY);
        Scene scene = new Scene(root,
                sprWidth, sprHeight * 6);
        scene.setFill(Color.TRANSPARENT);

        // Render all obj to pane
        primaryAnimationUnit.addToRoot(root);
        for (int i = 0; i < DOWState.length; i++) {
            DOWAnimations[i].addToRoot(root);
        }
        // Installs
        initButtons(root);
        installDragBehavior();

        // Application specific style config
        stage.setScene(scene);
        stage.setWidth(sprWidth);
        stage.setHeight(sprHeight * 6);
        stage.setOpacity(1);
        stage.setX(screenWidth - sprWidth);
        stage.setY(pinnedY - 5);

        stage.setAlwaysOnTop(true);
        stage.setScene(scene);

        // Display the stage
        stage.show();
    }

    public boolean isShowForcast() {
        return showForcast;
    }

    /**
     * With 128-pixel tiles the buttons sit at x 5 (pin), 43 (forecast), 78 (close) and 103
     * (minimize), all at y 5, and start hidden until the pointer enters the pane.
     */
    public void initButtons(Pane root) {
        // Custom buttons
        minimizeButton = new Button("-");
        closeButton = new Button("x");
        forecastButton = new Button("📅");
        pinButton = new Button("🖈");

        // Position them
        closeButton.setLayoutX(sprWidth - 50);
        forecastButton.setLayoutX(sprWidth - 85);
        minimizeButton.setLayoutX(sprWidth - 25);
        pinButton.setLayoutX(5);
        closeButton.setLayoutY(5);
        forecastButton.setLayoutY(5);
        pinButton.setLayoutY(5);
        minimizeButton.setLayoutY(5);
        String buttonReleasedCol = "#8e09d1a7;";
        String buttonEnteredCol = "#7b070776;";
        String buttonPressedCol = "#05c33b76;";
        // Hover-based visibility + styling
        installButtonStyling(closeButton);
        installButtonStyling(forecastButton);
        installButtonStyling(pinButton);
        // Only the minimize button gets its own resting color; the others use the defaults from
        // the shorter overload.
        installButtonStyling(minimizeButton, buttonReleasedCol, buttonEnteredCol, buttonPressedCol);

        root.setOnMouseEntered(e -> {
            minimizeButton.setVisible(true);
            closeButton.setVisible(true);
            forecastButton.setVisible(true);
            pinButton.setVisible(true);
        });
        // Buttons hide on exit only while the main tile is visible, so while it is hidden they
        // remain on screen.
        root.setOnMouseExited(e -> {
            if (primaryAnimationUnit.isVisible()) {
                minimizeButton.setVisible(false);
                closeButton.setVisible(false);
                forecastButton.setVisible(false);
                pinButton.setVisible(false);
            }
        });
        closeButton.setVisible(false);
        forecastButton.setVisible(false);
        pinButton.setVisible(false);
        minimizeButton.setVisible(false);
        // Button logic
        closeButton.setOnMouseClicked(e -> {
            Platform.exit(); // close app
            for (Runnable r : shutdownL) {
                r.run();
            }
        });

        // Unpinning only changes the icon and the flag; pinning again also moves the window to the
        // right edge at y pinnedY.
        pinButton.setOnMouseClicked(e -> {
            if (isPinned) {
                pinButton.setText("📌");
                isPinned = false;
            } else {
                pinButton.setText("🖈");
                stage.setX(screenWidth - sprWidth);
                stage.setY(pinnedY);
                isPinned = true;
            }
        });

        // Minimizing hides every tile and the other three buttons and clears showForcast;
        // restoring shows only the main tile and buttons, so the day rows stay hidden until the
        // forecast button is pressed.
        minimizeButton.setOnMouseClicked(e -> {
            if (!isMinimized) {
                primaryAnimationUnit.setVisible(false);
                for (AnimationConveyorW acw : DOWAnimations) {
                    acw.setVisible(false);
                    closeButton.setVisible(false);
                    pinButton.setVisible(false);
                    forecastButton.setVisible(false);
                }
                showForcast = false;
                isMinimized = true;
            } else {
                primaryAnimationUnit.setVisible(true);
                closeButton.setVisible(true);
                pinButton.setVisible(true);
                forecastButton.setVisible(true);
                isMinimized = false;
            }
            // Hidden tiles stop advancing frames this way; each tile's own draw timers keep
            // running but paint nothing while its canvas is hidden.
            primaryAnimationUnit.manager.setShouldUpdate(primaryAnimationUnit.isVisible());
            for (AnimationConveyorW acw : DOWAnimations) {
                acw.manager.setShouldUpdate(acw.isVisible());
            }
        });

        // Added beside the hover styling instead of replacing it.
        minimizeButton.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            if (!this.primaryAnimationUnit.isVisible()) {
                primaryAnimationUnit.setVisible(true);
            }
        });

        // Toggles only the day rows; the loop after it keeps each manager's shouldUpdate equal to
        // its tile's visibility.
        forecastButton.setOnMouseClicked(e -> {
            if (showForcast) {
                for (AnimationConveyorW acw : DOWAnimations) {
                    acw.setVisible(false);
                }
                showForcast = false;
            } else {
                for (AnimationConveyorW acw : DOWAnimations) {
                    acw.setVisible(true);
                }
                showForcast = true;
            }
            primaryAnimationUnit.manager.setShouldUpdate(primaryAnimationUnit.isVisible());
            for (AnimationConveyorW acw : DOWAnimations) {
                acw.manager.setShouldUpdate(acw.isVisible());
            }
        });

        // Any iconify request is undone right away, so the window never stays iconified.
        stage.iconifiedProperty().addListener((obs, wasMinimized, isNowMinimized) -> {
            if (isNowMinimized) {
                stage.setIconified(false);
            }
        });

        // Added after the tiles, so the buttons are drawn above them.
        root.getChildren().add(closeButton);
        root.getChildren().add(pinButton);
        root.getChildren().add(minimizeButton);
        root.getChildren().add(forecastButton);
    }

    private void installButtonStyling(Button button) {

        String releasedCol = "#098bd1a7;";
        String enteredCol = "#7b070776;";
        String pressedCol = "#05c33b76;";
        installButtonStyling(button, releasedCol, enteredCol, pressedCol);
    }

    /**
     * Every color string ends with a semicolon, which the concatenated style needs to separate it
     * from -fx-text-fill. Released and exited share the resting color, so the button returns to it
     * both on release and when the pointer leaves.
     */
    private void installButtonStyling(Button button, String releasedCol, String enteredCol, String pressedCol) {
        button.setOnMousePressed(e -> button.setStyle("-fx-background-color: " + pressedCol
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;"));

        button.setOnMouseReleased(e -> button.setStyle("-fx-background-color: " + releasedCol
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;"));

        button.setOnMouseEntered(e -> button.setStyle("-fx-background-color: " + enteredCol
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;"));

        button.setOnMouseExited(e -> button.setStyle("-fx-background-color: " + releasedCol
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;"));

        button.setStyle("-fx-background-color: " + releasedCol
                + "-fx-text-fill: white;"
                + "-fx-background-radius: 4;"
                + "-fx-padding: 4 8;"); // initial passive look
    }

    /**
     * Dragging works only from the main tile's canvas and only while unpinned: the press records
     * the pointer and window origin, and each drag event sets the window to that origin plus the
     * pointer's movement, e.g. pressed at screen x 500 with the window at 1800, dragging to 450
     * puts it at 1750.
     */
    private void installDragBehavior() {
        Runnable snap = () -> {
            double deltaX = stage.getX() - stageStartX;
            double deltaY = stage.getY() - stageStartY;

            stage.setX(stageStartX + deltaX);
            stage.setY(stageStartY + deltaY);

        };

        primaryAnimationUnit.getCanvas().setOnMousePressed(e -> {
            if (!isPinned) {
                dragStartX = e.getScreenX();
                dragStartY = e.getScreenY();
                stageStartX = stage.getX();
                stageStartY = stage.getY();
            }

        });

        primaryAnimationUnit.getCanvas().setOnMouseDragged(e -> {
            if (!isPinned) {
                double deltaX = e.getScreenX() - dragStartX;
                double deltaY = e.getScreenY() - dragStartY;

                stage.setX(stageStartX + deltaX);
                stage.setY(stageStartY + deltaY);
            }
        });

        primaryAnimationUnit.getCanvas().setOnMouseReleased(e -> snap.run());
    }

    public void show() {
        stage.show();
    }

    public void hide() {
        stage.hide();
    }

    public void setPosition(double x, double y) {
        stage.setX(x);
        stage.setY(y);
    }

    /**
     * Listeners run once each, in the order they were added, when the close button is clicked.
     */
    public void addShutDownListener(Runnable r) {
        shutdownL.add(r);
    }

    public Stage getStage() {
        return this.stage;
    }

}
