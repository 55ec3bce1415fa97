/*
 * Shows a full-screen loading dialog that cannot be cancelled and shows a random tutorial image
 * and a three-piece progress bar, while AsyncTasks decode scaled bitmaps for the map screen or the
 * classic game screen. onCreateDialog builds the dialog, calls loadDrawables and then setupViews,
 * and onStart launches one loader per entry of loadTargets, so setLoadTargets must be called
 * before the fragment starts and setTileSize before the loaders run. Each loader publishes
 * percentages that updateProgress animates as the width of the middle bar piece. On the UI thread
 * the loader then hands its filled bitmap holder to the host Activity and dismisses the dialog.
 * The activity field is shared by all of these: onAttach sets it, onDetach clears it, and every
 * reader returns early when it is null.
 */
package app.dialogs;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.exception.DialogException;
import app.util.AssetsReader;
import app.util.BitmapLoader;
import app.util.GameBitmaps;
import app.util.MapBitmaps;
import app.util.GameConfig;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.activities.MapActivity;

/**
 * Dialog that displays loading info to user.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Host Activity. It is read on the UI thread and also on the loaders' background threads, and
     * each loader skips its work when it is null.
     */
    private Activity activity;
    private Dialog dialog;
    /**
     * Screens whose bitmaps onStart loads, one loader per entry, so a repeated entry starts the
     * same kind of loader twice; null until setLoadTargets is called.
     */
    private LoadTarget loadTargets[];
    private Drawable loadingBackgroundDrawable;
    /**
     * Backgrounds of the three views in the loading bar row; only the second view's width is later
     * changed by updateProgress.
     */
    private Drawable progressDrawable1;
    private Drawable progressDrawable2;
    private Drawable progressDrawable3;
    /**
     * Pool from which setupViews picks one drawable at random for the tutorial image.
     */
    private Drawable[] tutorialDrawables;
    private Drawable backgroundDrawable;
    /**
     * Base size that every bitmap size in both loaders is scaled from; it stays 0 until
     * setTileSize is called.
     */
    private int tileSize;

    public LoadingDialog() {
        // Back presses and outside touches cannot close the dialog, so it stays up until a loader
        // dismisses it.
        setCancelable(false);
    }

    /**
     * Sets backgrounds, sizes and text style of the dialog views.
     */
    private void setupViews() {
        // Needs the content view set and the drawables loaded first, which onCreateDialog does in
        // that order; an unloaded drawable would be applied as a null background.
        View rootView = dialog.findViewById(R.id.dialogLayout);
        rootView.setBackground(backgroundDrawable);
        rootView = dialog.findViewById(R.id.loadingLayout);
        rootView.setBackground(loadingBackgroundDrawable);
        rootView = dialog.findViewById(R.id.loadingProgress1);
        rootView.setBackground(progressDrawable1);
        rootView = dialog.findViewById(R.id.loadingProgress2);
        rootView.setBackground(progressDrawable2);
        rootView = dialog.findViewById(R.id.loadingProgress3);
        rootView.setBackground(progressDrawable3);

        // If activity was cleared, it is fetched again from getActivity(). If that is still null, the method
        // returns early and leaves sizes, font and tutorial image unset, although the backgrounds
        // above are already applied.
        if (activity == null) activity = getActivity();

        if (activity == null) return;

        WindowManager wm = activity.getWindowManager();
        // ScreenUtils is initialised with this window manager here, ahead of its percentOfWidth
        // and getScreenHeight calls below.
        ScreenUtils.init(wm);

        // Only used for the text's bottom padding, scaled by 0.8 at the setPadding call.
        int padding = ScreenUtils.percentOfWidth(2.427f);
        float fontSize = ScreenUtils.getScaledTextSize(wm, 28);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/geometria_lf_heavy.otf");

        ImageView tutorialImageView = dialog.findViewById(R.id.loadingImageView);
        TextView loadingTextView = dialog.findViewById(R.id.loadingTextView);

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)tutorialImageView.getLayoutParams();
        RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams)dialog.
                findViewById(R.id.loadingLayout).
                getLayoutParams();
        RelativeLayout.LayoutParams loadingLinerParams = (RelativeLayout.LayoutParams)dialog.
                findViewById(R.id.loadingLiner).
                getLayoutParams();
        LinearLayout.LayoutParams loadingProgressParams1 = (LinearLayout.LayoutParams)dialog.
                findViewById(R.id.loadingProgress1).
                getLayoutParams();
        LinearLayout.LayoutParams loadingProgressParams2 = (LinearLayout.LayoutParams)dialog.
                findViewById(R.id.loadingProgress2).
                getLayoutParams();
        LinearLayout.LayoutParams loadingProgressParams3 = (LinearLayout.LayoutParams)dialog.
                findViewById(R.id.loadingProgress3).
                getLayoutParams();

        // Image width is 81% of the screen width and height is 1.134 times that width; if
        // percentOfWidth(81) gives 874, the height is (int)(874 * 1.134) = 991.
        imageLayoutParams.width = ScreenUtils.percentOfWidth(81);
        imageLayoutParams.height = (int) (imageLayoutParams.width * 1.134);

        // The bar is 70% of the screen width and width/5.1 tall, so a width of 756 gives a height
        // of 148; its top margin is the screen height divided by 7.31.
        loadingLayoutParams.width = ScreenUtils.percentOfWidth(70);
        loadingLayoutParams.height = (int) (loadingLayoutParams.width / 5.1);
        loadingLayoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() / 7.31f);

        // The liner gets exactly the bar's size, so the progress pieces inside it line up with the
        // bar background.
        loadingLinerParams.width = loadingLayoutParams.width;
        loadingLinerParams.height = loadingLayoutParams.height;

        // All three pieces take the bar height; with height 148 the widths are 87 (148/1.7), 4
        // (integer 148/33) and 40 (148/3.7), so the middle piece starts nearly empty.
        loadingProgressParams1.height = loadingLayoutParams.height;
        loadingProgressParams1.width = (int) (loadingProgressParams1.height / 1.7);

        loadingProgressParams2.height = loadingLayoutParams.height;
        loadingProgressParams2.width = (int) (loadingProgressParams2.height / 33);

        loadingProgressParams3.height = loadingLayoutParams.height;
        loadingProgressParams3.width = (int) (loadingProgressParams3.height / 3.7);

        loadingTextView.setPadding(0, 0, 0, (int) (padding * 0.8f));
        loadingTextView.setTypeface(typeface);
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        // nextInt needs a positive bound, so at least one tutorial drawable must have been loaded
        // or this call throws.
        Drawable randomDrawable = tutorialDrawables[GameConfig.random.nextInt(tutorialDrawables.length)];
        tutorialImageView.setBackground(randomDrawable);

    }

    /**
     * Load drawables from assets.
     */
    private void loadDrawables() {
        // Uses activity, which must be non-null; onCreateDialog calls this only after its null
        // check.
        String loadingFolder = "graphics/dialogs/loading";
        backgroundDrawable = AssetsReader.loadDrawable(activity,
                loadingFolder + "/" + "background.png");

        loadingBackgroundDrawable = AssetsReader.loadDrawable(activity,
                loadingFolder + "/" + "loading_bg.png");

        progressDrawable1 = AssetsReader.loadDrawable(activity,
                loadingFolder + "/" + "loading_1.png");

        progressDrawable2 = AssetsReader.loadDrawable(activity,
                loadingFolder + "/" + "loading_2.png");

        progressDrawable3 = AssetsReader.loadDrawable(activity,
                loadingFolder + "/" + "loading_3.png");

        tutorialDrawables = AssetsReader.loadDrawables(activity,
                loadingFolder + "/tutorials");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the reference is dropped here. setupViews and n fetch the Activity again through
        // getActivity().
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is switched on in BitmapLoader before any loader task is started.
        BitmapLoader.setLoadingEnabled(true);
        // onStart runs each time the fragment is started, so a restart launches the loaders again;
        // loadTargets must be non-null here.
        for (LoadTarget target : loadTargets) {
            switch (target) {
                case CLASSIC_GAME_BITMAPS:
                    // AsyncTask.execute uses the default serial executor, so with both targets the
                    // second loader waits until the first has finished its background work.
                    new GameBitmapsLoader().execute();
                    break;
                case MAP_BITMAPS:
                    new MapBitmapsLoader().execute();
                    break;
            }
        }
    }

    /**
     * Set tile size for bitmaps.
     * @param tileSize a int {@code tileSize}
     */
    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * Update the second progress bar with animation.
     * @param percent a int {@code percent}
     */
    public void updateProgress(final int percent) {
        // Called on the UI thread from the loaders' onProgressUpdate.
        ImageView loadingProgress2 = dialog.findViewById(R.id.loadingProgress2);
        int barWidth = ScreenUtils.percentOfWidth(70);
        // The target is 80% of the bar width scaled by percent: a bar width of 756 and 40 percent
        // give (int)(756 * 0.8 * 40 / 100) = 241.
        final int stop = (int) (barWidth * 0.8 * percent / 100f);
        final LinearLayout.LayoutParams loadingProgressParams2 = (LinearLayout.LayoutParams)loadingProgress2.getLayoutParams();
        // The animation starts from the width the view has now, so each update continues from the
        // current fill.
        final int from = loadingProgressParams2.width;

        ValueAnimator anim = ValueAnimator.ofInt(from, stop);
        // Three milliseconds per pixel of change: going from 4 to 241 takes 711 ms.
        int duration = Math.abs(stop - from) * 3;

        anim.setDuration(duration);
        anim.addUpdateListener((ValueAnimator valueAnimator) -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            // The listener writes straight into the view's layout params and requests a layout, so
            // the width changes on every animation frame.
            loadingProgressParams2.width = val;
            loadingProgress2.requestLayout();
        });
        anim.start();
        loadingProgress2.requestLayout();

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded and replaced by the one created below.
        super.onCreateDialog(savedInstanceState);

        int count = 1;
        // getActivity() is tried up to five times before giving up. The dialog cannot be built without an
        // Activity.
        while (activity == null && count <= 5) {
            activity = getActivity();
            count++;
        }
        if (activity == null) throw new DialogException("Activity is null!");

        // Uses a translucent, full-screen theme without a title bar, so the layout's own
        // background fills the screen.
        dialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_loading);
        // loadDrawables must run before setupViews, which applies the loaded drawables to the
        // views.
        loadDrawables();
        setupViews();
        return dialog;
    }

    /**
     * Setup load targets
     * @param targets target list
     */
    public void setLoadTargets(LoadTarget... targets) {
        // The varargs array is stored as given; with no targets, onStart starts no loader and no
        // code in this class dismisses the dialog.
        loadTargets = targets;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves the field unchanged.
        if (context instanceof Activity) activity = (Activity) context;
    }

    /**
     * Async bitmap-loader for map screen.
     */
    @SuppressLint("StaticFieldLeak")
    private final class MapBitmapsLoader extends AsyncTask<Void, Integer, Void> {

        /**
         * Filled on the background thread and passed to MapActivity in onPostExecute.
         */
        private final MapBitmaps mapBitmaps = new MapBitmaps();
        /**
         * Plays parachute frames 0 to 7 and back down to 0 over 16 entries, so the parachute
         * folder needs at least 8 bitmaps.
         */
        private final int[] parachuteOrder = {0, 1, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0};
        /**
         * Eleven entries that hold frame 0 for three steps and reach index 8, so the enter folder
         * needs at least 9 bitmaps.
         */
        private final int[] enterOrder = {0, 0, 0, 1, 2, 3, 4, 5, 5, 7, 8};
        /**
         * Fifteen entries that play the same enter frames up to 5 and back to 0, holding the ends,
         * so the exit animation reuses the enter bitmaps.
         */
        private final int[] exitOrder = {0, 0, 0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0, 0};

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the percent passed to publishProgress; AsyncTask calls this on the UI
            // thread.
            updateProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This runs on the background thread and reads activity, which is cleared once the
            // fragment has detached; nothing is loaded then. Every size below derives from
            // tileSize, which stays 0 unless setTileSize was called first.
            if (activity == null) return null;
            AssetManager assets = activity.getAssets();

            // The background is 4 tiles wide and 11 tiles tall; a tileSize of 100 gives 400 by
            // 1100.
            mapBitmaps.background = BitmapLoader.loadBitmap(assets,
                    "graphics/map" + "/background.png", tileSize * 4, tileSize * 11);

            // Integer division: a tileSize of 75 gives 37 by 37 monster bitmaps.
            mapBitmaps.monster = BitmapLoader.loadBitmap(assets,
                    "graphics/map" + "/monster.png", tileSize / 2,  tileSize / 2);

            mapBitmaps.openedDoor = BitmapLoader.loadBitmap(assets,
                    "graphics/map" + "/opened_door.png", tileSize, tileSize);

            mapBitmaps.lockedDoor = BitmapLoader.loadBitmap(assets,
                    "graphics/map" + "/locked_door.png", tileSize, tileSize);

            mapBitmaps.passedDoors = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/passed_doors", tileSize, tileSize);

            // Progress is published at 20, 40, 60, 90 and 100 as the groups of bitmaps finish.
            publishProgress(20);


            mapBitmaps.monsterLeftFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/monster_left_move",
                    tileSize / 2, tileSize / 2);

            mapBitmaps.monsterRightFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/monster_right_move",
                    tileSize / 2, tileSize / 2);

            mapBitmaps.monsterUpDownFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/monster_up_down",
                    tileSize / 2, tileSize / 2);

            publishProgress(40);

            Bitmap[] enterBitmaps = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/monster_enter", tileSize, tileSize);

            // If the enter frames fail to load, monsterEnterFrames and monsterExitFrames are left unset instead
            // of being filled from a null array.
            if (enterBitmaps != null) {
                mapBitmaps.monsterEnterFrames = new Bitmap[enterOrder.length];
                for (int i = 0; i < enterOrder.length; i++) {
                    // Array elements are references, so the enter and exit arrays share the same
                    // Bitmap objects, repeated where an index recurs.
                    mapBitmaps.monsterEnterFrames[i] = enterBitmaps[enterOrder[i]];
                }
                mapBitmaps.monsterExitFrames = new Bitmap[exitOrder.length];
                for (int i = 0; i < exitOrder.length; i++) {
                    mapBitmaps.monsterExitFrames[i] = enterBitmaps[exitOrder[i]];
                }
            }

            // Parachute and rocket frames are 1.1875 tiles square; a tileSize of 64 gives 76.
            int r = (int) (tileSize * 1.1875f);

            Bitmap[] bitmaps = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/parachute", r, r);
            // Like the enter frames, parachuteFrames stays unset when the folder fails to load.
            if (bitmaps != null) {
                mapBitmaps.parachuteFrames = new Bitmap[parachuteOrder.length];
                for (int i = 0; i < parachuteOrder.length; i++) {
                    mapBitmaps.parachuteFrames[i] = bitmaps[parachuteOrder[i]];
                }
            }

            publishProgress(60);


            mapBitmaps.rocketFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/rocket", r, r);

            mapBitmaps.rocketRightFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/rocket_r", r, r);

            mapBitmaps.rocketTurnFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/rocket_turn", r, r);

            mapBitmaps.rocketTurnRightFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/rocker_turn_r",r, r);

            publishProgress(90);


            mapBitmaps.parachuteLandingFrames = BitmapLoader.loadBitmaps(assets,
                    "graphics/map" + "/parachute_landing", r, r);


            publishProgress(100);
            // Prints to standard output once every map bitmap has been requested.
            System.out.println("MapBitmapsLoader__ LOAD FINISHED");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; if the fragment has detached, the loaded bitmaps are dropped
            // and the dialog is not dismissed. The cast requires the host to be a MapActivity.
            if (activity == null) return;
            ((MapActivity)activity).onBitmapsLoaded(mapBitmaps);
            try {
                // Here an IllegalStateException from dismiss() is ignored. The game loader dismisses
                // allowing state loss instead.
                dismiss();
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * Async bitmap-loader for /classic game/ screen.
     */
    @SuppressLint("StaticFieldLeak")
    private final class GameBitmapsLoader extends AsyncTask<Void, Integer, Void> {

        /**
         * Filled on the background thread and passed to ClassicGameActivity in onPostExecute.
         */
        private final GameBitmaps gameBitmaps = new GameBitmaps();

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (activity == null) return null;
            AssetManager assets = activity.getAssets();

            // Six explosion animations, read from folders 1 to 6 (i + 1), each frame two tiles
            // square.
            gameBitmaps.monsterExplosions = new Bitmap[6][];
            for (int i = 0; i < gameBitmaps.monsterExplosions.length; i++) {
                gameBitmaps.monsterExplosions[i] = BitmapLoader.loadBitmaps(assets,
                        "graphics/animations/monster_explosion/" + (i + 1),
                        tileSize * 2, tileSize * 2);
            }

            publishProgress(20);


            // Simple monsters at one tile; the same folder is loaded again below at half size.
            gameBitmaps.simpleMonsters = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/simple_monsters", tileSize, tileSize);

            // This loads the same folder as simpleMonsters, at half the tile size.
            gameBitmaps.halfSimpleMonsters = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/simple_monsters",
                    (int) (tileSize * 0.5f), (int) (tileSize * 0.5f));

            gameBitmaps.bombMonsters = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/bomb_monsters",
                    tileSize, tileSize);

            gameBitmaps.timeMonsters = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/time_monsters",
                    tileSize, tileSize);

            // Progress is published at 20, 40, 60, 80 and 100 between the groups of loads.
            publishProgress(40);

            gameBitmaps.superMonstersLight = BitmapLoader.loadBitmaps(assets,
                    "graphics/animations/super_monsters_light",
                    tileSize, tileSize);

            // Six selection animations from folders 1 to 6, one tile square.
            gameBitmaps.monsterSelected = new Bitmap[6][];
            for (int i = 0; i < gameBitmaps.monsterSelected.length; i++) {
                gameBitmaps.monsterSelected[i] = BitmapLoader.loadBitmaps(assets,
                        "graphics/animations/monster_selected/" + (i + 1),
                        tileSize, tileSize);
            }

            publishProgress(60);

            gameBitmaps.cell = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/cell.png", tileSize, tileSize);

            // The tutorial hand is 1.4 tiles square; a tileSize of 100 gives 140.
            gameBitmaps.tutorialHand = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/tutorial_hand.png", (int) (1.4f * tileSize), (int) (1.4f * tileSize));

            gameBitmaps.countDownBombs = BitmapLoader.loadBitmaps(assets,
                    "graphics/gameplay/count_down_bomb",
                    tileSize, tileSize);

            // Six paint animations from folders 1 to 6, one tile square.
            gameBitmaps.paint = new Bitmap[6][];
            for (int i = 0; i < gameBitmaps.paint.length; i++) {
                gameBitmaps.paint[i] = BitmapLoader.loadBitmaps(assets,
                        "graphics/animations/paint/" + (i + 1), tileSize, tileSize);
            }

            publishProgress(80);


            gameBitmaps.killerMonsters = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/killer_monsters", tileSize, tileSize);

            // Both lights are 0.7 tiles square, truncated: a tileSize of 100 gives 70.
            gameBitmaps.light = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/light.png",
                    (int) (tileSize * 0.7f), (int) (tileSize * 0.7f));

            gameBitmaps.killerLight = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/killer_light.png",
                    (int) (tileSize * 0.7f), (int) (tileSize * 0.7f));

            gameBitmaps.horizontalBombs = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/linear_bomb_monsters/horizontal", tileSize, tileSize);

            gameBitmaps.verticalBombs = BitmapLoader.loadBitmaps(assets,
                    "graphics/monsters/linear_bomb_monsters/vertical", tileSize, tileSize);

            // square.png covers three tiles and aim.png two tiles in each direction.
            gameBitmaps.square = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/square.png", tileSize * 3, tileSize * 3);

            gameBitmaps.aim = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/aim.png", tileSize * 2, tileSize * 2);

            gameBitmaps.ice = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/ice.png", tileSize, tileSize);

            gameBitmaps.iceBlock = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/ice_block.png", tileSize, tileSize);

            gameBitmaps.stone = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/stone.png", tileSize, tileSize);

            gameBitmaps.stoneCracked = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/stone_cracked.png", tileSize, tileSize);

            // The tutorial square is 1.2 tiles, so a tileSize of 100 gives 120.
            gameBitmaps.tutorialSquare = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/tutorial_square.png",
                    (int) (tileSize * 1.2f), (int) (tileSize * 1.2f));

            // Wider than tall: a tileSize of 100 gives 150 by 50.
            gameBitmaps.escapeArrows = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/escape_arrows.png",
                    (int) (tileSize * 1.5f), tileSize / 2);

            gameBitmaps.goodMonster = BitmapLoader.loadBitmap(assets,
                    "graphics/gameplay" + "/good_monster.png", tileSize, tileSize);

            gameBitmaps.chains = BitmapLoader.loadBitmaps(assets,
                    "graphics/gameplay/chains", tileSize, tileSize);

            gameBitmaps.bigMonsterLives2x2 = BitmapLoader.loadBitmaps(assets,
                    "graphics/animations/big_monster_lives", tileSize * 2, tileSize * 2);

            // This loads the same folder as bigMonsterLives2x2, at three tiles instead of two.
            gameBitmaps.bigMonsterLives3x3 = BitmapLoader.loadBitmaps(assets,
                    "graphics/animations/big_monster_lives", tileSize * 3, tileSize * 3);

            publishProgress(100);
            // Prints to standard output once every game bitmap has been requested.
            System.out.println("GameBitmapsLoader__ LOAD FINISHED");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread and requires the host to be a ClassicGameActivity;
            // dismissAllowingStateLoss does not throw when the host's state has already been
            // saved.
            if (activity == null) return;
            ((ClassicGameActivity) activity).onLevelLoaded(gameBitmaps);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Target screen for loading.
     */
    public enum LoadTarget {
        /**
         * onStart's switch maps each value to its loader: this one to MapBitmapsLoader,
         * CLASSIC_GAME_BITMAPS to GameBitmapsLoader.
         */
        MAP_BITMAPS,
        CLASSIC_GAME_BITMAPS
    }
}
