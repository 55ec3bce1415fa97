/*
 * Keeps a global count of up to five lives that refill at one per 1800 seconds. secondsCounter
 * holds the seconds left until all lives are back; consumeLife adds 1800, addLife removes 1800,
 * and each change is saved as an absolute end time so restoreState can rebuild both values after a
 * restart. A one-second Timer task notifies listeners and counts down, granting a life at each
 * multiple of 1800 and cancelling itself once lives reach five. init must run before the other
 * calls so that the saved state is loaded.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.callback.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public final class LifeManager {
    /**
     * Ranges from 0 to 5; consumeLife stops at 0 and addLife stops at 5.
     */
    private static volatile AtomicInteger lives = new AtomicInteger();
    /**
     * Total seconds until lives are full: 1800 for each missing life, less the time already
     * elapsed.
     */
    private static volatile AtomicInteger secondsCounter = new AtomicInteger();
    /**
     * Non-null only while counting down; startTimer creates at most one.
     */
    private static Timer lifeTimer;
    private static volatile List<Action> listeners = Collections.synchronizedList(new ArrayList<Action>());
    private static volatile boolean initialized = false;

    static void onLivesFull() {
        cancelTimer();
    }

    public static int getLives() {
        return lives.get();
    }

    public static int getRemainingSeconds() {
        // Seconds until the next life, e.g. a counter of 2000 gives 200 and one of 1800 gives 1800.
        int seconds = secondsCounter.get();
        return seconds > 0 && seconds % 1800 == 0 ? 1800 : seconds % 1800;
    }

    public static boolean isFull() {
        return lives.get() == 5;
    }

    public static void clearListeners() {
        listeners.clear();
    }

    private static void startTimer() {
        if (lifeTimer == null) {
            lifeTimer = new Timer();
            // The first tick comes one second after start, then one per second, on the Timer's own
            // background thread.
            lifeTimer.schedule(new LifeTickTask(), 1000L, 1000L);
        }
    }

    private static synchronized void cancelTimer() {
        if (lifeTimer != null) {
            lifeTimer.cancel();
            lifeTimer.purge();
            lifeTimer = null;
        }
    }

    public static void init(Context context) {
        if (initialized) return;
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
        initialized = restoreState(sharedPrefs);
        if (lives.get() < 5) {
            startTimer();
        }
    }

    public static void removeListener(Action action) {
        listeners.remove(action);
    }

    /**
     * The timer starts only on the move from 5 to 4 lives, because it cancels itself whenever
     * lives are full; at 0 lives nothing changes.
     */
    public static synchronized void consumeLife(Context context) {
        if (lives.get() > 0) {
            secondsCounter.addAndGet(1800);
            saveEndTime(context);
            if (lives.getAndDecrement() == 5) {
                startTimer();
            }
        }
    }

    /**
     * Does not stop the timer at 5; the next tick sees full lives, zeroes the counter and cancels
     * it.
     */
    public static void addLife(Context context) {
        if (lives.get() < 5) {
            lives.getAndIncrement();
            secondsCounter.addAndGet(-1800);
            saveEndTime(context);
        }
    }

    private static void saveEndTime(Context context) {
        long currentTime = System.currentTimeMillis();
        // E.g. 2000 seconds left, saved at time t, stores t + 2,000,000 ms.
        long endTime = currentTime + secondsCounter.get() * 1000L;
        context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit().putLong("com.dralavia.crazymonsters.utils.Constants.TIME", endTime).apply();
    }

    /**
     * A counter of 0 saves the current time as the end time, which restoreState later reads as
     * full.
     */
    public static void refillLives(Context context) {
        lives.set(5);
        secondsCounter.set(0);
        saveEndTime(context);
    }

    public static void addListener(Action action) {
        listeners.add(action);
    }

    private static boolean restoreState(SharedPreferences prefs) {
        long currentTime = System.currentTimeMillis();
        long endTime = prefs.getLong("com.dralavia.crazymonsters.utils.Constants.TIME", currentTime);
        // A missing key defaults to now, and an end time within one second of now counts as full.
        if (currentTime < endTime - 1000L) {
            // Capped at 9000, the wait for all five lives. E.g. 2000 seconds left gives
            // ceil(2000 / 1800) = 2 missing lives, so 3 remain.
            int remainingSeconds = (int) Math.min((endTime - currentTime) / 1000L, 9000L);
            int missingLives = (int) Math.ceil(remainingSeconds * 1.0f / 1800.0f);
            int livesLeft = 5 - missingLives;
            secondsCounter.set(remainingSeconds);
            lives.set(livesLeft >= 0 ? livesLeft : 0);
        } else {
            lives.set(5);
            secondsCounter.set(0);
        }
        return true;
    }

    private static class LifeTickTask extends TimerTask {
        @Override
        public void run() {
            // Listeners run before this tick's update, on the timer thread rather than the UI
            // thread.
            if (listeners != null) {
                // A synchronized list must be locked while it is iterated; adds and removes wait.
                synchronized (listeners) {
                    for (Action action : listeners) {
                        if (action != null) {
                            action.perform();
                        }
                    }
                }
            }
            // Shares consumeLife's lock, so a life spent meanwhile does not have its timer cancelled.
            synchronized (LifeManager.class) {
                if (lives.get() >= 5) {
                    secondsCounter.set(0);
                    onLivesFull();
                } else if (secondsCounter.decrementAndGet() % 1800 == 0 && lives.get() < 5) {
                    lives.incrementAndGet();
                }
            }
        }
    }
}
