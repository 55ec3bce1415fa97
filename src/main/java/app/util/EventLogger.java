/*
 * Wraps one shared FirebaseAnalytics instance behind static methods, each of which turns a game
 * event into a named analytics event with a Bundle of parameters. init(Context) must run first.
 * Until then analytics is null, so every log method still builds its Bundle but drops the event
 * without any error. Level numbers are always sent as strings through ""+level, while other counts
 * are sent as strings in some events and as ints in others.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import app.graphics.CellType;
import app.graphics.Tool;
import game.model.goal.GoalType;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    /**
     * Static, so all callers share one instance, and each init call replaces it.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * stars is stored as an int, unlike level, which becomes a string.
     */
    public static void logLevelPassedStars(int level, int stars) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);
        bundle.putInt("stars_count", stars);

        if (analytics != null) {
            analytics.logEvent("level_passed_stars", bundle);
        }
    }

    public static void logLevelStarted(int level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);

        if (analytics != null) {
            analytics.logEvent("level_started", bundle);
        }
    }

    public static void logLevelCompleted(int level, int remainingSteps) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);
        // remaining_steps is a string here but an int in logNextLevel, so the same key carries two
        // value types across events.
        bundle.putString("remaining_steps", ""+remainingSteps);

        if (analytics != null) {
            analytics.logEvent("level_completed", bundle);
        }
    }

    public static void logSpinUsage() {
        Bundle bundle = new Bundle();

        if (analytics != null) {
            analytics.logEvent("spin_usage", bundle);
        }
    }

    public static void logLeavesFromGameplay(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("cause", source);

        if (analytics != null) {
            analytics.logEvent("leaves_from_gameplay", bundle);
        }
    }

    public static void logFullBoardNoMoves(int level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);

        if (analytics != null) {
            analytics.logEvent("full_board_no_more_moves", bundle);
        }
    }

    public static void logLevelFailedWatchVideo() {
        Bundle bundle = new Bundle();

        if (analytics != null) {
            analytics.logEvent("level_failed_watch_video", bundle);
        }
    }

    public static void logLevelFailedPayCoins() {
        Bundle bundle = new Bundle();

        if (analytics != null) {
            analytics.logEvent("level_failed_pay_coins", bundle);
        }
    }

    public static void logLevelFailed(int levelNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+levelNumber);

        if (analytics != null) {
            analytics.logEvent("level_failed", bundle);
        }
    }

    public static void logSelectContent(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", from);

        if (analytics != null) {
            analytics.logEvent("select_content", bundle);
        }
    }

    /**
     * goalType.toString() runs before the null check, so a null goalType throws even when init was
     * never called.
     */
    public static void logNextLevel(int level, GoalType goalType, int remainingMoves) {
        Bundle bundle = new Bundle();
        bundle.putString("level_type", goalType.toString());
        bundle.putString("level", ""+level);
        bundle.putInt("remaining_steps", remainingMoves);

        if (analytics != null) {
            analytics.logEvent("next_level", bundle);
        }
    }

    public static void logSuperpowerUse(Tool superpower, int level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);

        if (analytics != null) {
            // The event name comes from the Tool's string form. For example, a Tool whose
            // toString() returns X logs uses_superpower_X, and a null Tool logs
            // uses_superpower_null.
            analytics.logEvent("uses_superpower_"+superpower, bundle);
        }
    }

    public static void logSpecialElementClick(Tool element) {
        Bundle bundle = new Bundle();
        // Calls toString() directly, so a null element throws here, unlike the string
        // concatenation in logSuperpowerUse.
        bundle.putString("element_type", element.toString());

        if (analytics != null) {
            analytics.logEvent("special_element_click", bundle);
        }
    }

    public static void logBoosterUse(CellType booster, int level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", ""+level);

        if (analytics != null) {
            // Same naming scheme as logSuperpowerUse, with the CellType's string form appended to
            // uses_booster_.
            analytics.logEvent("uses_booster_"+booster, bundle);
        }
    }

}
