package weather;

import animator.weatheranimator.AnimationControllerW;
import animator.weatheranimator.AnimationConveyorW;
import animator.weatheranimator.AnimationManagerW;
import animator.weatheranimator.WeatherDrawingState;

import java.time.LocalDate;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Refreshes the shared drawing states in place every 15 minutes from a single background thread.
 */
public class WeatherPoller {
    private final ScheduledExecutorService scheduler  = Executors.newSingleThreadScheduledExecutor();
    private WeatherClient weatherClient = new WeatherClient();
    private String          city;                      // store the city the user asked for

    public WeatherDrawingState weatherDrawingState;
    private WeatherDrawingState[] DOWDrawingState;

    AnimationManagerW primaryAnimationManager;
    private AnimationConveyorW[] DOWAnimations;
    private int day = LocalDate.now().getDayOfWeek().getValue(); //1-7, 1: Mon, 2: tue...


    /**
     * Always returns five states. A failed fetch yields placeholders with ID -2 and clears
     * fetchOk.
     */
    private WeatherDrawingState[] procureWeatherDrawingState(String city) {
        fetchOk = true;

        // ---------- fetch or fallback in one branch ----------
        WeatherData[] datas;
        try {
            datas = weatherClient.callData(city);
            if (datas == null || datas.length < 5) {
                throw new IllegalStateException("Weather data incomplete for city: " + city);
            }
        } catch (Exception ignored) {
            fetchOk = false;
            datas = new WeatherData[]{
                    new WeatherData(-2,0,0,0,0),
                    new WeatherData(-2,0,0,0,0),
                    new WeatherData(-2,0,0,0,0),
                    new WeatherData(-2,0,0,0,0),
                    new WeatherData(-2,0,0,0,0)};
        }

        // isNight is only updated once the current-weather lookup succeeds, so on failure it keeps
        // the last value.
        boolean isNight = weatherClient.isNight();

        // ---------- build drawingStates (replace old weather objects) ----------
        // Refresh `day` before today's state and the weekday calculations use it
        day = LocalDate.now().getDayOfWeek().getValue();
        WeatherDrawingState first = new WeatherDrawingState(datas[0], isNight ? 1 : 0, day);
        WeatherDrawingState[] drawingStates = new WeatherDrawingState[5];
        drawingStates[0] = first;
        for (int i = 1; i < 5; i++) {
            // Entry i is today plus i. For example, Sunday (7) with i = 1 gives (7 % 7) + 1 = 1,
            // Monday.
            drawingStates[i] = new WeatherDrawingState(datas[i],
                    0,
                    ((day + (i - 1)) % 7) + 1);
        }
        return drawingStates;
    }







    private ScheduledFuture<?> task;
    private boolean fetchOk ;

    public WeatherPoller(AnimationControllerW animationControllerW, WeatherDrawingState weatherDrawingState, WeatherDrawingState[] DOWDrawingState){
        this.weatherDrawingState = weatherDrawingState;
        this.primaryAnimationManager = animationControllerW.primaryAnimationUnit.manager;
        this.DOWAnimations = animationControllerW.DOWAnimations;
        this.DOWDrawingState = DOWDrawingState;
    }

    /**
     * Starts polling once every 15 minutes.
     * @param onComplete callback with `true` if the first fetch succeeded, `false` if it failed.
     */
    public void start(String city, Consumer<Boolean> onComplete) {
        this.city = city;
        AtomicBoolean firstTime = new AtomicBoolean(true);
        // Runs at once, then every 15 minutes. A single thread means polls never overlap.
        // onComplete runs once, on the scheduler thread.
        task = scheduler.scheduleAtFixedRate(() -> {
            boolean ok = poll();        // returns true or false internally
            if (firstTime.getAndSet(false)) {
                // After the first poll, call back to say yes/no
                onComplete.accept(ok);
            }
        }, 0, 15, TimeUnit.MINUTES);
    }

    public void stop() {
        // Interrupts a running poll. The scheduler cannot be started again afterwards.
        scheduler.shutdownNow();
    }

    boolean poll() {
        try {
            WeatherDrawingState[] drawingStates = procureWeatherDrawingState(city);
            WeatherDrawingState result = drawingStates[0];
            // Update UI on FX thread
            Platform.runLater(() -> {
                    weatherDrawingState.copyFrom(result);           // copy *contents* into the same instance
                    primaryAnimationManager.procureAnim_Contents(result);
                // Needs drawingStates to have at least DOWAnimations.length + 1 entries, so at most
                // four animations.
                for (int i = 0; i < DOWAnimations.length; i++) {
                    WeatherDrawingState dayState = drawingStates[i + 1];            // shift past index 0 (already used)
                    DOWDrawingState[i].copyFrom(dayState);                    // per-day WeatherDrawingState
                    DOWAnimations[i].manager.procureAnim_Contents(dayState);
                }

            });
            // Returns before the runLater block has run.
            return fetchOk;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void cancel() {
        if (task != null)
            task.cancel(false);

    }
}
