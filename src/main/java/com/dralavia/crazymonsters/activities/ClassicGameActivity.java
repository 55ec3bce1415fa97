/*
 * Runs one level from start to exit. onCreate sets up the shared services, reads the level and
 * boosters from the intent, loads the level into a new Board and opens a LoadingDialog; the level
 * begins only when onLevelLoaded gets the bitmaps, which starts redrawing, startLevel and the
 * booster animation. perform, the Action callback, refreshes the HUD on the UI thread and then
 * calls the registered listener. Time goals tick through the countdown Runnable on the main
 * handler, stopped in onPause and reposted in onResume. onExitAction ends a level, either
 * rebuilding Board and goal in place or leaving for the map or the menu.
 */
package com.dralavia.crazymonsters.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.io.IOException;
import java.util.Arrays;

import app.animation.AnimationPool;
import app.animation.MonsterChangeAnimation;
import app.callback.Action;
import app.callback.RewardProvider;
import app.dialogs.BuySuperPowersDialog;
import app.dialogs.LifeLoosedDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.OnLevelStartDialog;
import app.dialogs.OutOfMovesDialog;
import app.graphics.Board;
import app.graphics.Tool;
import app.ui.adapters.BrushGridAdapter;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.GameBitmaps;
import app.util.EventLogger;
import app.util.LevelLoader;
import app.util.LifeManager;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;
import game.model.goal.Goal;
import game.model.goal.GoalIcon;
import game.model.goal.GoalType;
import game.model.goal.TimeGoal;

/**
 * The gameplay screen. MapDoorAnimation starts it with the level number and the chosen boosters.
 */
public class ClassicGameActivity extends Activity implements Action, RewardProvider, View.OnTouchListener {

    /**
     * The *_FAILED values cost a life in onExitAction; the RELOAD_* values restart in place, and
     * the others leave the screen.
     */
    public enum ExitAction {
        RELOAD_ON_LEVEL_COMPLETE, EXIT_TO_MENU_ON_LEVEL_COMPLETE, EXIT_TO_MAP_ON_LEVEL_COMPLETE,
        RELOAD_ON_LEVEL_FAILED, EXIT_TO_MAP_ON_LEVEL_FAILED, EXIT_TO_MENU_ON_LEVEL_FAILED
    }

    private static final String PREFS = "com.dralavia.crazymonsters.utils.SHARED_PREF_NAME";
    /**
     * Order matters: index i pairs with powerButtons[i], the button ids in onCreate and the lock
     * levels in refreshSuperPowerCounts.
     */
    private static final Tool[] TOOLS = {Tool.SNIPER, Tool.HAMMER, Tool.BRUSH, Tool.DEATH_LINE};

    /**
     * Bound to the main looper, so countdown always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClassicGameView gameView;
    private Board board;
    private LevelLoader loader;
    private Goal goal;
    private int level;
    private String[] boosters;
    /**
     * True only while onExitAction rebuilds the level.
     */
    private boolean reloading;
    private boolean noMovesDialogShown;
    /**
     * Set once the bitmaps arrive; before that onResume must not start the redraw timer or the
     * countdown.
     */
    private boolean bitmapsLoaded;
    /**
     * Seconds left on a time goal; unused for move goals.
     */
    private int timeLeft;
    /**
     * Called after each HUD refresh; may be null.
     */
    private Action listener;
    /**
     * The tool last chosen on a button, null when none is active.
     */
    private Tool selectedTool;

    private TextView movesTextView;
    private TextView scoreTextView;
    private LinearLayout goalsLayout;
    private final Button[] powerButtons = new Button[TOOLS.length];
    private GridView brushGrid;
    private BrushGridAdapter brushAdapter;
    private TextView tutorialTextView;
    private ImageView tutorialArrow;
    private ImageView superPowerArrow;

    /**
     * One tick per second: it takes a second off, refreshes, then shows OutOfMovesDialog at zero
     * or posts itself again. With timeLeft 2 it runs twice, and the second run opens the dialog. A
     * satisfied goal returns without reposting, which ends the chain.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (goal.isSatisfied()) {
                return;
            }
            timeLeft--;
            perform();
            if (timeLeft <= 0) {
                showDialog(new OutOfMovesDialog(), "OutOfMovesDialog");
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classic_game);

        // The process may start here, so everything the game uses is set up again.
        Wallet.init2(this);
        SoundManager.init(this);
        LifeManager.init(this);
        EventLogger.init(this);
        ScreenUtils.init(getWindowManager());
        try {
            // A failing map read is only logged, and the stars are then not loaded.
            Wallet.loadStars(LevelLoader.readMapConfig(getAssets(), "config/map.txt").totalItems);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        AdManager.initializeAds(this);
        AdManager.resetWatchCount();
        // Animations left from a previous game are dropped before the new board exists.
        AnimationPool.clearAll();
        Wallet.resetScore();

        // Level 1 when the extra is missing; boosters may be null and are checked in
        // onLevelLoaded.
        level = getIntent().getIntExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", 1);
        boosters = getIntent().getStringArrayExtra("com.dralavia.crazymonsters.utils.Constants.BOOSTER_MONSTERS_TYPES");

        gameView = findViewById(R.id.gameView);
        gameView.setViewSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        movesTextView = findViewById(R.id.movesTextView);
        scoreTextView = findViewById(R.id.scoreTextView);
        goalsLayout = findViewById(R.id.goalsLayout);
        tutorialTextView = findViewById(R.id.tutorialTextView);
        tutorialArrow = findViewById(R.id.tutorialArrow);
        superPowerArrow = findViewById(R.id.superPowerArrow);
        int[] buttonIds = {R.id.sniperButton, R.id.hammerButton, R.id.brushButton, R.id.deathLineButton};
        for (int i = 0; i < TOOLS.length; i++) {
            powerButtons[i] = findViewById(buttonIds[i]);
            powerButtons[i].setOnTouchListener(this);
        }
        if (getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("com.dralavia.crazymonsters.NEED_TO_REMOVE_ADS", false)) {
            hideBannerAd();
        }

        board = new Board();
        loader = new LevelLoader(this, board, "levels");
        // A level that cannot be read sends the player back to the map; the return skips the rest
        // of setup.
        try {
            goal = loader.loadLevel(level);
        } catch (IOException ex) {
            ex.printStackTrace();
            startActivity(new Intent(this, MapActivity.class));
            finish();
            return;
        }
        gameView.setLevel(goal);

        brushAdapter = new BrushGridAdapter(this, board.getTypeCount());
        brushGrid = findViewById(R.id.brushGrid);
        brushGrid.setAdapter(brushAdapter);
        brushGrid.setOnItemClickListener((parent, view, position, id) -> {
            int skipped = brushAdapter.getSkippedIndex();
            // The adapter leaves out the skipped colour, so positions from it on shift up by one,
            // and the final + 1 makes the colour 1-based. With skipped 2, positions 0 to 3 give
            // colours 1, 2, 4 and 5.
            gameView.setBrushColor((position >= skipped ? position + 1 : position) + 1);
        });

        // Loading runs in the dialog at the cell size; nothing here waits for it, and the level
        // begins in onLevelLoaded.
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setLoadTargets(LoadingDialog.LoadTarget.CLASSIC_GAME_BITMAPS);
        loadingDialog.setTileSize(gameView.getCellSize());
        loadingDialog.show(getFragmentManager(), "LoadingDialog");
    }

    public void onLevelLoaded(GameBitmaps bitmaps) {
        // The bitmaps go to the view before the redraw timer starts, so the first frame has them.
        gameView.setBitmaps(bitmaps);
        bitmapsLoaded = true;
        gameView.startRedrawTimer();
        startLevel();
        // The booster change is queued after the level start dialog is shown.
        if (boosters != null) {
            AnimationPool.enqueue(new MonsterChangeAnimation(gameView, board, gameView.getCellSize(), boosters));
        }
    }

    private void startLevel() {
        // The HUD is filled before the start dialog opens over it.
        perform();
        OnLevelStartDialog dialog = new OnLevelStartDialog();
        dialog.setLevel(goal);
        showDialog(dialog, "OnLevelStartDialog");
        try {
            // A tutorial runs when the tutorialLevels asset folder holds a file named after the
            // level, such as 7.txt.
            if (Arrays.asList(getAssets().list("tutorialLevels")).contains(level + ".txt")) {
                gameView.startTutorial(tutorialTextView, tutorialArrow);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        EventLogger.logLevelStarted(level);
        // Removing first keeps a single countdown chain when a level is reloaded.
        handler.removeCallbacks(countdown);
        if (goal.getType() == GoalType.TIME) {
            timeLeft = ((TimeGoal) goal).getRemainingTime();
            handler.postDelayed(countdown, 1000);
        }
    }

    @Override
    public void perform() {
        // Wrapped in runOnUiThread because callers may be on any thread; called from the UI
        // thread, it runs at once.
        runOnUiThread(() -> {
            if (goal.getType() == GoalType.TIME) {
                // 75 seconds show as 1:15.
                movesTextView.setText(String.format("%d:%02d", timeLeft / 60, timeLeft % 60));
            } else {
                // Moves left are the limit minus the progress, so a limit of 25 with 10 used shows
                // 15.
                movesTextView.setText(String.valueOf(goal.getMoveLimit() - goal.getProgress()));
            }
            scoreTextView.setText(String.valueOf(Wallet.getScore()));
            // The goal icons are rebuilt on every call, one TextView each with an icon 8% of the
            // screen width.
            goalsLayout.removeAllViews();
            for (GoalIcon icon : goal.getIcons()) {
                TextView view = new TextView(this);
                Drawable drawable = AssetsReader.loadDrawable(this, "graphics/gameplay/targets" + icon.getPath());
                int size = ScreenUtils.percentOfWidth(8);
                drawable.setBounds(0, 0, size, size);
                view.setCompoundDrawables(drawable, null, null, null);
                view.setText(String.valueOf(icon.getCount()));
                view.setTextColor(movesTextView.getCurrentTextColor());
                goalsLayout.addView(view);
            }
            refreshSuperPowerCounts();
            if (listener != null) {
                listener.perform();
            }
        });
    }

    public void refreshSuperPowerCounts() {
        int[] lockLevels = AssetsReader.getSpecialElementsLevels(this);
        for (int i = 0; i < TOOLS.length; i++) {
            // A nonzero entry is the level that unlocks the tool; that button is disabled and
            // shows it, e.g. Lvl 5. A null array leaves all tools unlocked.
            boolean locked = lockLevels != null && lockLevels[i] != 0;
            powerButtons[i].setEnabled(!locked);
            powerButtons[i].setText(TOOLS[i].getLabel() + "\n" + (locked ? "Lvl " + lockLevels[i] : String.valueOf(Wallet.getSuperPowerCount(TOOLS[i]))));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AdManager.createBounceAnimation(this));
                break;
            case MotionEvent.ACTION_UP:
                v.startAnimation(AdManager.createBounceBackAnimation(this));
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                // The tool fires only if the button is enabled and the finger is lifted inside it;
                // indexOf maps the button back to its tool.
                if (v.isEnabled() && rect.contains((int) event.getX(), (int) event.getY())) {
                    onSuperPowerClick(TOOLS[Arrays.asList(powerButtons).indexOf(v)]);
                }
                break;
        }
        // Every touch event is consumed.
        return true;
    }

    private void onSuperPowerClick(Tool tool) {
        EventLogger.logSpecialElementClick(tool);
        if (superPowerArrow.getVisibility() == View.VISIBLE && tool != gameView.getTutorialSuperPower()) {
            return; // the tutorial step waits for the tool it names
        }
        // With none left, the purchase dialog opens instead of selecting the tool.
        if (Wallet.getSuperPowerCount(tool) > 0) {
            selectedTool = tool;
            gameView.selectSuperPower(tool, true);
            if (superPowerArrow.getVisibility() == View.VISIBLE) {
                // the tutorial step that points at the tool ends when the tool is pressed
                gameView.dismissTutorialStep();
                gameView.resetSuperPowerAnimation();
            }
        } else {
            BuySuperPowersDialog dialog = new BuySuperPowersDialog();
            dialog.setSelectedPower(tool);
            showDialog(dialog, "BuySuperPowersDialog");
        }
    }

    public void onSuperPowerSelected() {
        for (int i = 0; i < TOOLS.length; i++) {
            powerButtons[i].setSelected(TOOLS[i] == selectedTool);
        }
        // With no tool selected every button is cleared and the grid hidden.
        brushGrid.setVisibility(selectedTool == Tool.BRUSH ? View.VISIBLE : View.GONE);
    }

    public void setSuperPowerActive(boolean active) {
        // Only deactivation is handled here; runOnUiThread is used since the caller may be off the
        // UI thread.
        if (!active) {
            selectedTool = null;
            runOnUiThread(this::onSuperPowerSelected);
        }
    }

    public void animateSuperPowerIcon(Tool tool) {
        // tool must be one of TOOLS.
        powerButtons[Arrays.asList(TOOLS).indexOf(tool)].startAnimation(AdManager.createBounceDialogAnimation(this));
    }

    public void setSkippedBrush(int spriteIndex) {
        // This index also drives the colour mapping in the brush click handler.
        brushAdapter.setSkippedIndex(spriteIndex);
        brushAdapter.notifyDataSetChanged();
    }

    public boolean isBrushesVisible() {
        return brushGrid.getVisibility() == View.VISIBLE;
    }

    public void setBrushEnabled(boolean enabled) {
        // Compares on the calling thread and changes on the UI thread, so repeated calls with the
        // same value post nothing.
        if (brushGrid.isEnabled() != enabled) {
            runOnUiThread(() -> brushGrid.setEnabled(enabled));
        }
    }

    public void shakeFirstBrush() {
        ImageView first = brushAdapter.getImageView(0);
        Animation running = first == null ? null : first.getAnimation();
        // Shakes only when no animation is running on the view, so frequent calls do not restart
        // the shake.
        if (first != null && (running == null || running.hasEnded())) {
            AdManager.shake(this, first);
        }
    }

    public void showTutorial() {
        setVisible(tutorialTextView, true);
        setVisible(tutorialArrow, true);
    }

    public void hideTutorial() {
        setVisible(tutorialTextView, false);
        setVisible(tutorialArrow, false);
    }

    public void showTutorialArrow() {
        setVisible(superPowerArrow, true);
    }

    public void removeTutorialArrow() {
        setVisible(superPowerArrow, false);
    }

    /**
     * The tutorial calls these on every frame, so only a change of visibility touches the view.
     */
    private void setVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            runOnUiThread(() -> view.setVisibility(visibility));
        }
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            dialog.show(getFragmentManager(), tag);
        } catch (IllegalStateException ex) {
            // the state is already saved, the dialog is skipped
        }
    }

    public boolean isReloading() {
        return reloading;
    }

    public boolean isNoMovesDialogShown() {
        return noMovesDialogShown;
    }

    public void setNoMovesDialogShown(boolean shown) {
        noMovesDialogShown = shown;
    }

    public void resetNoMovesDialog() {
        setNoMovesDialogShown(false);
    }

    /**
     * 3 stars with at least two thirds of the moves (or seconds) left, 2 with a third, else 1.
     */
    public int getStarsCount() {
        int limit;
        int left;
        if (goal.getType() == GoalType.TIME) {
            limit = ((TimeGoal) goal).getRemainingTime();
            left = timeLeft;
        } else {
            limit = goal.getMoveLimit();
            left = goal.getMoveLimit() - goal.getProgress();
        }
        // Integer division: with a limit of 30, 20 left gives 60 / 30 = 2, so 3 stars; 10 left
        // gives 2 stars; 9 left gives 27 / 30 = 0, so 1 star. A limit of 0 or less always gives 1.
        return limit <= 0 ? 1 : 1 + Math.min(2, Math.max(0, left * 3 / limit));
    }

    public void addTime(int seconds) {
        // The countdown is not reposted here, so this only extends a chain that is still running.
        timeLeft += seconds;
        perform();
    }

    @Override
    public void grantReward(RewardType rewardType) {
        runOnUiThread(() -> {
            switch (rewardType) {
                case STEPS_FOR_WATCH_VIDEO:
                case STEPS_FOR_250_COINS:
                    gameView.resetState();
                    // For time goals the move amount is turned into seconds at RewardType.TIME's
                    // amount each, and the countdown is restarted, since it stops at zero;
                    // otherwise progress goes down, e.g. from 20 to 15 for an amount of 5, giving
                    // 5 moves back.
                    if (goal.getType() == GoalType.TIME) {
                        timeLeft += rewardType.getAmount() * RewardType.TIME.getAmount();
                        handler.removeCallbacks(countdown);
                        handler.postDelayed(countdown, 1000);
                    } else {
                        goal.setProgress(goal.getProgress() - rewardType.getAmount());
                    }
                    perform();
                    break;
                case NOTHING:
                    // NOTHING opens the life-lost dialog instead of granting anything.
                    showDialog(new LifeLoosedDialog(), "LifeLoosedDialog");
                    break;
                case TIME:
                    addTime(rewardType.getAmount());
                    break;
                case COINS:
                    Wallet.addCoins2(rewardType.getAmount());
                    perform();
                    break;
            }
        });
    }

    public void onExitAction(ExitAction action) {
        // The countdown stops first, so no tick fires during a reload or an exit.
        handler.removeCallbacks(countdown);
        if (action == ExitAction.RELOAD_ON_LEVEL_FAILED || action == ExitAction.EXIT_TO_MAP_ON_LEVEL_FAILED
                || action == ExitAction.EXIT_TO_MENU_ON_LEVEL_FAILED) {
            // A life is taken for every failed exit, a reload included.
            LifeManager.consumeLife(this);
        }
        EventLogger.logLeavesFromGameplay(action.name());
        switch (action) {
            case RELOAD_ON_LEVEL_COMPLETE:
            case RELOAD_ON_LEVEL_FAILED:
                reloading = true;
                // The redraw timer stops before the board is swapped and starts again once the
                // goal and the view have the new level; reloading marks that span.
                gameView.stopRedrawTimer();
                gameView.resetState();
                Wallet.resetScore();
                AnimationPool.resetScore();
                noMovesDialogShown = false;
                board = new Board();
                // The loader fills the new board, so it must get it before reloadLevel.
                loader.setBoard(board);
                try {
                    goal = loader.reloadLevel();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                gameView.setLevel(goal);
                reloading = false;
                gameView.startRedrawTimer();
                startLevel();
                break;
            case EXIT_TO_MAP_ON_LEVEL_COMPLETE:
            case EXIT_TO_MAP_ON_LEVEL_FAILED:
                leave();
                startActivity(new Intent(this, MapActivity.class));
                finish();
                break;
            case EXIT_TO_MENU_ON_LEVEL_COMPLETE:
            case EXIT_TO_MENU_ON_LEVEL_FAILED:
                leave();
                // CLEAR_TOP closes the activities above an existing MainActivity in the task.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    /**
     * Stops drawing, animations and sounds, and records the level as current before the next
     * screen starts.
     */
    private void leave() {
        gameView.stopRedrawTimer();
        AnimationPool.clearAll();
        SoundManager.stopAllSounds();
        LevelLoader.setCurrentLevel(level);
    }

    public void hideBannerAd() {
        runOnUiThread(() -> findViewById(R.id.bannerView).setVisibility(View.GONE));
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the cancelable life-lost dialog.
        LifeLoosedDialog dialog = new LifeLoosedDialog();
        dialog.setCancelable(true);
        showDialog(dialog, "LifeLoosedDialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.stopRedrawTimer();
        // A partly elapsed second is lost; onResume posts a full one again.
        handler.removeCallbacks(countdown);
        SoundManager.autoPauseSounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.resumeSoundPool();
        // Before the bitmaps arrive nothing is restarted, since onLevelLoaded starts the timer
        // then. The countdown is reposted only for a time goal with seconds left.
        if (bitmapsLoaded) {
            gameView.startRedrawTimer();
            if (goal.getType() == GoalType.TIME && timeLeft > 0) {
                handler.postDelayed(countdown, 1000);
            }
        }
    }

    /**
     * super is not called, so no view or fragment state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //not saving instance state
    }
}
