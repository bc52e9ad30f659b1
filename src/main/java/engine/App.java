/*
 * Sets up a transparent, fixed-size window, stores the primary screen size in a new
 * ApplicationContext, then builds the animation controller, the main menu and the weather poller
 * in that order. The poller is given the controller and the context's drawing states. The main
 * menu is built before the poller exists, so its handlers read app.weatherPoller only when they
 * are pressed. The poller is stopped on every exit path: the controller's shutdown listener, the
 * window close request and Application.stop.
 */
package engine;

import animator.weatheranimator.AnimationControllerW;

import debug.Debuggable;

import java.io.File;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import mainmenu.MainMenuController;

import weather.WeatherPoller;

/**
 * JavaFX application entry point.
 */
public class App extends Application {

    public ApplicationContext applicationContext;

    /**
     * This polls the weather data.
     */
    public WeatherPoller weatherPoller;
    /**
     * This controls the nice animations.
     */

    public AnimationControllerW animationController;
    /**
     * The main menu controller
     */

    public MainMenuController mainMenuController;

    /**
     * Called every time the app boots up.
     */

    @Override
    public void start(Stage stage) {
        // Both icon paths are resolved against the working directory; a missing file does not
        // throw but gives an Image whose isError is true, which the print below reports for the
        // second path.
        stage.getIcons().add(new Image(new File("images/icon.png").toURI().toString()));

        // STAGE SETUP
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setResizable(false);
        Image appIcon = new Image(new File("resources/images/icon.png").toURI().toString());
        System.out.println("icon error=" + appIcon.isError() + " w=" + appIcon.getWidth());
        stage.getIcons().add(appIcon);

        // -------------------------------------------------------------------------------------------------------------
        // APPLICATION CONTEXT
        applicationContext = new ApplicationContext();
        applicationContext.screenWidth = Screen.getPrimary().getBounds().getWidth();
        applicationContext.screenHeight = Screen.getPrimary().getBounds().getHeight();

        // -------------------------------------------------------------------------------------------------------------
        // ANIMATION CONTROLLER
        animationController = new AnimationControllerW(this, applicationContext, stage);


        // MAIN MENU
        mainMenuController = new MainMenuController(this, applicationContext, stage);

        // WEATHER POLLER
        weatherPoller = new WeatherPoller(
                animationController,
                applicationContext.weatherDrawingState,
                applicationContext.DOWDrawingStates);


        // SHUTDOWN
        animationController.addShutDownListener(() -> {
            weatherPoller.stop();
        });

        // Platform.exit also makes JavaFX call stop below, so one close can run weatherPoller.stop
        // twice, and stop must tolerate a repeated call.
        stage.setOnCloseRequest((WindowEvent e) -> {
            if (weatherPoller != null) {
                weatherPoller.stop();
            }
            Platform.exit();
        });
    }

    /**
     * JavaFX calls this on exit; the null check covers an exit that happens before start has
     * created the poller.
     */
    public void stop() {
        if (weatherPoller != null) {
            weatherPoller.stop();
        }
    }

    void printDebug() {
        Debuggable.printAllDebuggingInfo();
    }
}
