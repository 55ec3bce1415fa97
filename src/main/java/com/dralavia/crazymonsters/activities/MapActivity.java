/*
 * Runs the level map screen: a top panel with a lives counter and refill countdown, a coins
 * counter and a star container, shown above a MapView. onCreate binds the views, loads panel
 * drawables from assets and sizes the panel. onStart shows a LoadingDialog for the map bitmaps,
 * and onBitmapsLoaded passes them to the MapView, starts redrawing and may show star dialogs.
 * Between onResume and onPause the activity is registered with LifeManager as an Action, so
 * perform refreshes the panel counters. Touches on the panel controls go through onTouch, which
 * plays bounce animations and calls onClick when the finger lifts inside the view.
 */
package com.dralavia.crazymonsters.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;


import app.animation.AnimationPool;
import app.callback.Action;
import app.dialogs.LivesDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.StarsDialog;
import app.shop.MarketDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.BitmapLoader;
import app.util.MapBitmaps;
import app.util.LevelLoader;
import app.util.LifeManager;
import app.util.LivesToast;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.MapView;

import java.util.Locale;

public class MapActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Action {

    private RelativeLayout topPanel;
    private Drawable topPanelDrawable;
    private Button livesButton;
    private Button starsContainerButton;
    /**
     * Indexed by Wallet.getStars() / 5 with integer division, so 0 to 4 stars pick entry 0 and 12
     * stars pick entry 2.
     */
    private Drawable[] starsContainerDrawables;
    private Drawable lifeDrawable;
    /**
     * Used as the lives button background in place of lifeDrawable when the lives count is 0.
     */
    private Drawable lifePlusDrawable;
    private TextView livesTimerTextView;
    private Drawable livesTimeBoardDrawable;
    private Drawable coinsDrawable;
    private TextView coinsTextView;
    private MapView mapView;

    /**
     * Called from onCreate and again from onBitmapsLoaded. Backgrounds are applied before the
     * WindowManager check, so they show even if sizing is skipped; all sizes are derived from the
     * screen width so the panel scales across devices.
     */
    private void setupLayout() {

        findViewById(R.id.topPanel).setBackground(topPanelDrawable);

        livesButton.setBackground(lifeDrawable);
        findViewById(R.id.livesTimerTextView).setBackground(livesTimeBoardDrawable);
        coinsTextView.setBackground(coinsDrawable);
        starsContainerButton.setBackground(starsContainerDrawables[Wallet.getStars() / 5]);

        //initialize screen util
        WindowManager wm = getWindowManager();
        // Without a WindowManager, ScreenUtils is not initialised, so every size below and the map
        // width are left unset.
        if (wm == null) {
            return;
        }
        ScreenUtils.init(wm);

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/GRO_BOLD.ttf");
        Typeface gohanFont = Typeface.createFromAsset(getAssets(), "fonts/Gohan.ttf");

        RelativeLayout.LayoutParams livesButtonParams = (RelativeLayout.LayoutParams) livesButton.getLayoutParams();
        livesButtonParams.width = ScreenUtils.percentOfWidth(14);
        // Height keeps the artwork's aspect ratio; for example, a width of 140 px gives (int)(140
        // / 1.53) = 91 px.
        livesButtonParams.height = (int) (livesButtonParams.width / 1.53);
        livesButtonParams.leftMargin = ScreenUtils.percentOfWidth(5);
        livesButtonParams.topMargin = ScreenUtils.percentOfWidth(1);
        livesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(getWindowManager(), 21));
        // Top padding is one eighth of the height, so 91 px gives 11 px, which pushes the count
        // text down inside the artwork.
        livesButton.setPadding(0, (int) (livesButtonParams.height / 8.0), 0, 0);
        livesButton.setTypeface(boldFont);

        RelativeLayout.LayoutParams livesTimerTextViewParam = (RelativeLayout.LayoutParams) livesTimerTextView.getLayoutParams();
        livesTimerTextViewParam.width = ScreenUtils.percentOfWidth(13);
        livesTimerTextViewParam.height = (int) (livesTimerTextViewParam.width / 2.6);

        livesTimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(getWindowManager(), 16));
        livesTimerTextView.setTypeface(gohanFont);
        livesTimerTextViewParam.leftMargin = ScreenUtils.percentOfWidth(5);

        RelativeLayout.LayoutParams starsContainerButtonParams = (RelativeLayout.LayoutParams) starsContainerButton.getLayoutParams();
        starsContainerButtonParams.width = ScreenUtils.percentOfWidth(15);
        // For a width of 150 px, height is 189 and the right margin is 30. The top margin is
        // (int)(189 * -0.17) = -32, a negative value that pulls the container upward.
        starsContainerButtonParams.height = (int) (starsContainerButtonParams.width * 1.26);
        starsContainerButtonParams.rightMargin = (int) (starsContainerButtonParams.width * 0.2);
        starsContainerButtonParams.topMargin = (int) (starsContainerButtonParams.height * -0.17);

        RelativeLayout.LayoutParams topPanelParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
        // For a 1100 px wide screen the panel is 200 px high, so the coins view below is 100 px
        // high and 301 px wide.
        topPanelParams.height = (int) (ScreenUtils.getScreenWidth() / 5.5);

        RelativeLayout.LayoutParams coinsTextViewParams = (RelativeLayout.LayoutParams) coinsTextView.getLayoutParams();
        coinsTextViewParams.height = (int) (topPanelParams.height * 0.5f);
        coinsTextViewParams.width = (int) (coinsTextViewParams.height * 3.01f);
        coinsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(getWindowManager(), 19));

        mapView.setWidth(ScreenUtils.getScreenWidth());
    }

    /**
     * Must run before setupLayout, which applies these drawables; onCreate calls the two in that
     * order.
     */
    private void loadDrawables() {
        topPanelDrawable = AssetsReader.loadDrawable(this, "graphics/activities/map" + "/top_panel.png");

        lifeDrawable = AssetsReader.loadDrawable(this, "graphics/activities" + "/life.png");

        livesTimeBoardDrawable = AssetsReader.loadDrawable(this, "graphics/activities" + "/lives_time_board.png");
        coinsDrawable = AssetsReader.loadDrawable(this, "graphics/activities/map" + "/coins.png");

        // Loads a set of images from one asset folder; their order gives the star-state index used
        // with Wallet.getStars() / 5.
        starsContainerDrawables = AssetsReader.loadDrawables(this, "graphics/activities/map" + "/stars_container_states");

        lifePlusDrawable = AssetsReader.loadDrawable(this, "graphics/activities" + "/life_plus.png");
    }

    /**
     * setupLayout runs again here, after the bitmaps are ready and the map is redrawing.
     */
    public void onBitmapsLoaded(MapBitmaps bitmaps) {
        mapView.setBitmaps(bitmaps);
        mapView.startRedraw();

        setupLayout();

        // Shows the stars dialog only when the stars count is exactly 20.
        if (20 == Wallet.getStars()) {
            new StarsDialog().show(getFragmentManager(), "StarsDialog");
        }

        SharedPreferences configPrefs = this.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", MODE_PRIVATE);

        if (configPrefs == null) {
            return;
        }
        // Falls back to level 1 when nothing has been stored yet.
        int lastOpenedLevel = configPrefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1);

        // The star container becomes visible only from level 30. The tutorial-style stars dialog
        // is shown once: its flag is stored with apply, so later loads skip it. When the player
        // also has 20 stars, both dialogs are shown.
        if (lastOpenedLevel >= 30) {
            starsContainerButton.setVisibility(View.VISIBLE);
            animateStars();

            if (!configPrefs.getBoolean("com.dralavia.crazymonsters.utils.Constants.IS_STARS_DIALOG_FOR_SPIN_SHOWS", false)) {
                StarsDialog starsDialog = new StarsDialog();
                starsDialog.setAfterTutorial(true);
                starsDialog.show(getFragmentManager(), "StarsDialog");
                configPrefs.edit().putBoolean("com.dralavia.crazymonsters.utils.Constants.IS_STARS_DIALOG_FOR_SPIN_SHOWS", true).apply();
            }
        }
    }

    /**
     * Called by LifeManager while this activity is a listener, and directly from onResume so the
     * panel is current at once.
     */
    @Override
    public void perform() {
        // Views may only be changed on the main thread; calls from any other thread are re-posted
        // through runOnUiThread and run again there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final int lives;
            lives = LifeManager.getLives();
            livesButton.setText(String.valueOf(LifeManager.getLives()));
            livesButton.setBackground(lives == 0 ? lifePlusDrawable : lifeDrawable);

            starsContainerButton.setBackground(starsContainerDrawables[Wallet.getStars() / 5]);

            coinsTextView.setText(String.valueOf(Wallet.getCoins2()));

            int remSecs = LifeManager.getRemainingSeconds();

            // For example, 125 remaining seconds gives minutes 2 and seconds 5, shown as 02:05.
            int minutes = remSecs / 60;
            int seconds = remSecs % 60;

            // At 5 lives the countdown is replaced by the full-lives text; onClick uses the same
            // value of 5 as full.
            if (lives == 5) {
                livesTimerTextView.setText(getString(R.string.life_dialog_full_lives_text));
            } else {
                livesTimerTextView.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            }
        } else {
            runOnUiThread(this::perform);
        }
    }

    /**
     * Refreshes the star image for the current count, then plays a bounce animation on it.
     */
    public void animateStars() {
        starsContainerButton.setBackground(starsContainerDrawables[Wallet.getStars() / 5]);
        starsContainerButton.startAnimation(AdManager.createBounceDialogAnimation(MapActivity.this));
    }

    /**
     * Shows the first star state whatever the stars count is.
     */
    public void resetStars() {
        starsContainerButton.setBackground(starsContainerDrawables[0]);
    }


    /**
     * Saves the map's last opened level into LevelLoader, then clears pooled animations and stops
     * all sounds.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("_LiveCycle_ MapActivity onBackPressed");
        LevelLoader.setCurrentLevel(mapView.getLastOpenedLevel());
        AnimationPool.clearAll();
        SoundManager.stopAllSounds();
    }

    /**
     * In this activity it is reached from onTouch when a touch ends inside the view. A full lives
     * count shows a toast instead of the lives dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.livesButton:
                if (LifeManager.getLives() != 5) {
                    new LivesDialog().show(getFragmentManager(), "LivesDialog");
                } else LivesToast.show(this, true);
                break;
            case R.id.coinsTextView:
                MarketDialog marketDialog = new MarketDialog();
                // The market dialog is given the top panel as its parent layout.
                marketDialog.setParentLayout(topPanel);
                marketDialog.show(getFragmentManager(), "MarketDialog");
                break;
            case R.id.starsContainer:
                new StarsDialog().show(getFragmentManager(), "StarsDialog");
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        System.out.println("_LiveCycle_ MapActivity onCreate");
        // Wallet is initialised before setupLayout reads the stars count.
        Wallet.init2(this);
        loadDrawables();

        mapView = findViewById(R.id.mapView);

        starsContainerButton = findViewById(R.id.starsContainer);
        starsContainerButton.setOnTouchListener(this);

        topPanel = findViewById(R.id.topPanel);
        livesButton = findViewById(R.id.livesButton);
        livesTimerTextView = findViewById(R.id.livesTimerTextView);
        coinsTextView = findViewById(R.id.coinsTextView);

        SoundManager.init(this);

        SoundManager.playRandomMusic(this, false);

        livesButton.setOnTouchListener(this);
        coinsTextView.setOnTouchListener(this);

        // Loading is enabled before onStart shows the LoadingDialog that loads the map bitmaps.
        BitmapLoader.setLoadingEnabled(true);

        setupLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("_LiveCycle_ MapActivity onDestroy");
    }

    /**
     * Stops map redraws and unregisters from LifeManager so perform is not called while the screen
     * is hidden; onResume undoes each step.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("_LiveCycle_ MapActivity onPause");
        mapView.stopRedraw();
        LifeManager.removeListener(this);

        SoundManager.autoPauseSounds();
        SoundManager.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("_LiveCycle_ MapActivity onResume");
        mapView.startRedraw();
        LifeManager.init(this);
        LifeManager.addListener(this);

        SoundManager.resumeSoundPool();
        SoundManager.playMusic();
        perform();
    }

    /**
     * super is not called, so no view state is saved for re-creation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //not saving instance state
    }

    /**
     * A new LoadingDialog is shown on every start, including on return from another activity,
     * using the map's cell size as the tile size.
     */
    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("_LiveCycle_ MapActivity onStart");

        LoadingDialog loadingDialog = new LoadingDialog();

        loadingDialog.setLoadTargets(new LoadingDialog.LoadTarget[]{LoadingDialog.LoadTarget.MAP_BITMAPS});
        loadingDialog.setTileSize(mapView.getCellSize());

        loadingDialog.show(getFragmentManager(), "LoadingDialog");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("_LiveCycle_ MapActivity onStop");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs for every touch event, before the action is checked.
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AdManager.createBounceAnimation(this));
                break;
            case MotionEvent.ACTION_UP:
                v.startAnimation(AdManager.createBounceBackAnimation(this));
                Rect rect = new Rect();
                // The focused rect is in the view's own coordinates, the same frame as event.getX
                // and getY, so a finger lifted outside the view cancels the click.
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(v);
                }
                break;
        }
        // Returns true for every event, so the view itself does not handle the touch.
        return true;
    }
}
