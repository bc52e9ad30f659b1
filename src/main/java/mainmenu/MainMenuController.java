/*
 * Shows the start window, a centered transparent VBox with a close button, a small launch
 * animation, a city field and a Start button. Pressing Enter in the field or clicking Start trims
 * the text, marks an empty entry in red, and otherwise passes the city to the weather poller. The
 * poller's result is handled on the FX thread: success stores the city and starts the animation
 * controller, while failure falls back to the last good city, or cancels polling if there is none,
 * and shows a toast.
 */
package mainmenu;

import animator.AnimationConveyor;
import animator.ContentsAnim;
import animator.interfacewindow.ClosableFactory;

import engine.App;
import engine.ApplicationContext;

import java.util.ArrayList;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Background;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

public class MainMenuController
{
    
    // ---------------------------------------------------------------------------------------------------------------------------------------
    // FIELDS
    // ---------------------------------------------------------------------------------------------------------------------------------------
    Scene scene;
    private ApplicationContext applicationContext;
    AnimationConveyor conveyor;
    
    /**
     * start runs before applicationContext is assigned, so the field is still null while start
     * runs; the handlers it installs go through app.applicationContext instead.
     */
    public MainMenuController(App app, ApplicationContext applicationContext, Stage stage) {
        start(app, stage);
        this.applicationContext = applicationContext;
    }
    
    private AnimationConveyor initConveyor() {
        ArrayList<ContentsAnim> loaderAnimation = new ArrayList<>();
        loaderAnimation
                .add(new ContentsAnim("launchimage", 2, 0, 240_000_000));
        
        // The conveyor gets a one-entry list holding the launch image animation.
        return new AnimationConveyor(loaderAnimation, 0, 0, 64, 64);
    }
    
    // ---------------------------------------------------------------------------------------------------------------------------------------
    // START THE MAIN MENU
    // ---------------------------------------------------------------------------------------------------------------------------------------
    public void start(App app, Stage stage) {
        // ----------------------------- END BUTTON -----------------------------
        Button formattedCloseButton = ClosableFactory.getFormattedCloseButton(new Runnable[]{new Runnable() {
            @Override
            public void run() {
                // Stops the poller before exiting; Platform.exit then leads to App.stop, which
                // stops it again.
                app.weatherPoller.stop();
                Platform.exit();
            }
        }}, new int[]{20, 0});
        
        // ----------------------------- START BUTTON -----------------------------
        Button start = new Button("Start");
        start.setOpacity(0.8);
        formattedCloseButton.setOpacity(0.8);
        
        VBox root = new VBox(0);
        root.setAlignment(Pos.CENTER);
        root.getChildren().add(formattedCloseButton);
        // The empty background, together with the transparent scene fill and App's transparent
        // stage style, means only the controls are visible.
        root.setBackground(Background.EMPTY);
        // ADD ANIMATION
        conveyor = initConveyor();
        conveyor.addToRoot(root);
        
        // ----------------------------- CITY SEARCH FIELD -----------------------------
        TextField cityField = new TextField();
        cityField.setAlignment(Pos.CENTER);
        cityField.setMaxSize(200, 30);
        cityField.setPromptText("Enter a City");
        cityField.setStyle("-fx-control-inner-background: #00000054; -fx-text-fill: white; -fx-prompt-text-fill: white;");
        cityField.setOpacity(0.8);
        cityField.selectNextWord();
        cityField.setFocusTraversable(true);
        root.getChildren().addAll(cityField);
        // Enter and the Start button both go through submitCity, so validation lives in one place.
        cityField.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                submitCity(app, stage, cityField);
            }
        });
        start.setOnAction(e -> submitCity(app, stage, cityField));
        root.getChildren().add(start);
        
        Scene mainMenuScene = new Scene(root, 300, 200);
        mainMenuScene.setFill(Color.TRANSPARENT);
        this.scene = mainMenuScene;
        // ----------------------------- SETTING THE SCENE -----------------------------
        stage.setTitle("8 Bit Weather");
        stage.setScene(mainMenuScene);
        stage.show();
    }
    
    private void submitCity(App app, Stage stage, TextField cityField) {
        // get the value from the text field
        String raw = cityField.getText();
        // A null from getText counts as empty, and text made only of spaces trims to empty, so
        // both are rejected.
        String city = (raw == null) ? "" : raw.trim();
        
        // simple validation: must be non-empty
        if (city.isEmpty()) {
            // The valid branch restores exactly the style that start sets, so the two strings must
            // be changed together.
            cityField.setStyle(
                    "-fx-control-inner-background: #5a0f0f; -fx-text-fill: white; -fx-prompt-text-fill: white;");
            cityField.requestFocus(); // optional: bring focus
            return;
        } else {
            // reset style in case it was red from earlier
            cityField.setStyle(
                    "-fx-control-inner-background: #00000054; -fx-text-fill: white; -fx-prompt-text-fill: white;");
        }
        
        // start polling for the entered city
        initAnimator(app, stage, city);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------
    // OPEN ANIMATOR CONTROLLER
    // ---------------------------------------------------------------------------------------------------------------------------------------
    public void initAnimator(App app, Stage stage, String cityName) {
        // Runs of whitespace collapse to one space, so "Los  Angeles, CA" gives "Los Angeles, CA".
        // WeatherClient URL-encodes it, and leading or trailing spaces are not trimmed here.
        String city_name = cityName.replaceAll("\\s+", " ");
        
        // Read before polling starts, so it holds the previous city, or null on the first search.
        String storedCity = app.applicationContext.city;
        
        // Trace: a failed first search finds storedCity null and cancels polling; after "Paris"
        // succeeds, a failed search restarts polling for "Paris" with an empty callback, so the
        // animation controller is not started a second time.
        app.weatherPoller.start(city_name, success -> {
            // Back on the FX thread
            Platform.runLater(() -> {
                if (!success) {
                    System.out.println("NONE FOUND");
                    if (storedCity != null) {
                        // fall back to the previously used city
                        app.weatherPoller.start(storedCity, s -> {
                        });
                    } else {
                        app.weatherPoller.cancel();
                    }
                    toast(stage, "❌ Try format: Los Angeles,CA");
                } else {
                    // Stored as searched, which is the form reused as the fallback above.
                    app.applicationContext.city = city_name;
                    // Runs on every successful search, not just the first.
                    app.animationController.start();
                }
            });
        });
    }
    
    /* ----------------- toast (hides itself after 5 seconds) ----------------- */
    static void toast(Stage stage, String msg) {
        Label l = new Label(msg);
        l.setStyle(
                "-fx-background-color: rgba(0,0,0,0.8); " + "-fx-text-fill: white; " + "-fx-padding: 8 14; "
                        + "-fx-font-family: 'Courier New', monospace;");
        
        // Each call creates its own Popup over the stage with its own timer, so several quick
        // failures can show overlapping toasts.
        Popup popup = new Popup();
        popup.getContent().add(l);
        popup.show(stage);
        
        PauseTransition hide = new PauseTransition(Duration.seconds(5));
        hide.setOnFinished(ev -> popup.hide());
        hide.play();
    }
}
