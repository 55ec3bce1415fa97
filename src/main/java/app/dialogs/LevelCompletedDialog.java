/*
 * Shows a non-cancellable level-completed dialog that passes the level's coins to
 * Wallet.addCoins2(), unlocks the next level on the first completion, plays sounds and animates
 * the earned stars and the coin counter. The caller sets coins, level number and star count
 * through the setters; onCreateDialog() then builds the views, runs applyLayout() for
 * screen-relative sizes, updates saved progress and starts the coin and star animations. Button
 * presses arrive through onTouch(), which forwards a release inside a button to onClick(), and
 * onClick() sends an exit action only to a ClassicGameActivity host. The activity field is set in
 * onAttach(), refilled from getActivity() when null, and cleared on detach and dismiss.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Action;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

/**
 * Implements Action only to satisfy the interface; perform() is empty.
 */
public class LevelCompletedDialog extends DialogFragment implements View.OnClickListener, Action, View.OnTouchListener {

    private Activity activity;
    private Dialog dialog;

    private Drawable background;
    private Drawable emptyStars;
    private Drawable star1;
    private Drawable star2;
    private Drawable star3;

    private Drawable coinsBg;
    private Drawable coinIcon;

    private Drawable menuButtonImage;
    private Drawable retryButtonImage;
    private Drawable nextButtonImage;
    private Drawable closeButtonImage;

    private int coins;
    /**
     * startStarAnimation() reveals the stars layout's children 0 to starCount - 1, so the count is
     * bounded by how many children that layout has.
     */
    private int starCount;
    private int levelNumber;

    /**
     * Panel width in pixels stored by applyLayout(); animateCoins() starts the coin views half
     * this distance away on either side.
     */
    private int panelWidth;

    private Button closeButton;
    private Button menuButton;
    private Button retryButton;
    private Button nextButton;

    private ImageView coinSquare;

    private ImageView coinImage;
    private TextView coinsText;


    public LevelCompletedDialog() {
        // With this set, the back button does not dismiss the fragment's dialog; onCreateDialog()
        // also makes the Dialog itself non-cancellable, including for touches outside it.
        setCancelable(false);
    }

    private void applyLayout() {
        // Reads dialog and the view fields, so it must run after onCreateDialog() looks them up.
        dialog.findViewById(R.id.relativeLayout).setBackground(background);

        dialog.findViewById(R.id.starsLayout).setBackground(emptyStars);

        dialog.findViewById(R.id.star1).setBackground(star1);
        dialog.findViewById(R.id.star2).setBackground(star2);
        dialog.findViewById(R.id.star3).setBackground(star3);

        coinSquare.setBackground(coinsBg);
        coinImage.setBackground(coinIcon);

        menuButton.setBackground(menuButtonImage);
        retryButton.setBackground(retryButtonImage);
        nextButton.setBackground(nextButtonImage);
        closeButton.setBackground(closeButtonImage);

        if (activity == null) {
            activity = getActivity();
        }

        if (activity == null) {
            return;
        }

        WindowManager wm = activity.getWindowManager();

        ScreenUtils.init(wm);

        // Fixed sizes are multiples of this unit, while panel, stars and coin box follow
        // percentages of the width; with scale 26 each button is 7 × 26 = 182 square.
        int scale = ScreenUtils.percentOfWidth(2.425f);
        // Size for the coin count, applied below in dip units.
        float coinsTextSize = ScreenUtils.getScaledTextSize(wm, 30);

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");

        RelativeLayout.LayoutParams principalLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.relativeLayout).getLayoutParams();
        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        RelativeLayout.LayoutParams menuButtonParams = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();
        RelativeLayout.LayoutParams retryButtonParams = (RelativeLayout.LayoutParams) retryButton.getLayoutParams();
        RelativeLayout.LayoutParams nextButtonParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

        RelativeLayout.LayoutParams coinSquareParams = (RelativeLayout.LayoutParams) coinSquare.getLayoutParams();

        RelativeLayout.LayoutParams coinsLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.linearLayout).getLayoutParams();
        LinearLayout.LayoutParams coinImageLayoutParams = (LinearLayout.LayoutParams) coinImage.getLayoutParams();
        LinearLayout.LayoutParams coinsTextLayoutParams = (LinearLayout.LayoutParams) coinsText.getLayoutParams();

        RelativeLayout.LayoutParams starsLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.starsLayout).getLayoutParams();

        principalLayoutParams.width = ScreenUtils.percentOfWidth(85);
        // The panel is 85% of the screen width and 1.2 times as tall: a 900-pixel panel becomes
        // 1080 high.
        principalLayoutParams.height = (int) (principalLayoutParams.width * 1.2);

        // Saved for animateCoins(), which runs after this method and uses it as its slide
        // distance.
        panelWidth = principalLayoutParams.width;

        closeButtonParams.width = (closeButtonParams.height = 5 * scale);
        closeButtonParams.topMargin = 2 * scale;

        // The stars strip is 56% of the panel width with height width / 1.9; for a 900 panel that
        // is 504 wide and 265 high, since 265.26 is truncated.
        starsLayoutParams.width = (int) (principalLayoutParams.width * .56);
        starsLayoutParams.height = (int) (starsLayoutParams.width / 1.9);

        // The outer stars get widths from the strip height, 265 / 1.5 = 176 for the first and 265
        // / 1.38 = 192 for the third; the middle star keeps its layout width.
        dialog.findViewById(R.id.star1).getLayoutParams().width = (int) (starsLayoutParams.height / 1.5);
        dialog.findViewById(R.id.star3).getLayoutParams().width = (int) (starsLayoutParams.height / 1.38);

        menuButtonParams.width = (menuButtonParams.height = 7 * scale);
        menuButtonParams.bottomMargin = 2 * scale;
        menuButtonParams.leftMargin = 4 * scale;

        retryButtonParams.width = (retryButtonParams.height = 7 * scale);
        retryButtonParams.bottomMargin = 2 * scale;

        nextButtonParams.width = (nextButtonParams.height = 7 * scale);
        nextButtonParams.bottomMargin = 2 * scale;
        nextButtonParams.rightMargin = 4 * scale;

        coinSquareParams.width = ScreenUtils.percentOfWidth(34);
        // The coin box is half as tall as it is wide; integer division drops any remainder.
        coinSquareParams.height = coinSquareParams.width / 2;
        coinSquareParams.bottomMargin = scale;

        // Integer math: with scale 25 this is 75 / 2 = 37.
        coinsLayoutParams.topMargin = 3 * scale / 2;

        coinImageLayoutParams.width = (coinImageLayoutParams.height = 4 * scale);
        coinsTextLayoutParams.width = 6 * scale;

        coinsText.setTypeface(tf);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coinsTextSize);
    }

    private void loadDrawables() {
        background = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/background.png");
        emptyStars = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/empty_stars.png");
        star1 = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/star_1.png");
        star2 = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/star_2.png");
        star3 = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/star_3.png");

        coinsBg = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_completed/coins_bg.png");
        coinIcon = AssetsReader.loadDrawable(activity, "graphics/dialogs/coin.png");

        menuButtonImage = AssetsReader.loadDrawable(activity, "graphics/dialogs/menu_button.png");
        retryButtonImage = AssetsReader.loadDrawable(activity, "graphics/dialogs/retry_button.png");
        nextButtonImage = AssetsReader.loadDrawable(activity, "graphics/dialogs/next_button.png");
        closeButtonImage = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close.png");
    }

    /**
     * Slides the coin text in from half a panel width to the left and the coin image from half a
     * panel width to the right, both over 1000 ms to their laid-out spots; setFillAfter keeps them
     * at the end position. When the text animation ends, a host that implements Action is told
     * through perform().
     */
    private void animateCoins() {
        TranslateAnimation animation;

        animation = new TranslateAnimation(-(panelWidth / 2f), 0.0f, 0.0f, 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity may be cleared by onDetach() or onDismiss() during the animation,
                // so it is refetched; if it is still null or not an Action, nothing is notified.
                if (activity == null) {
                    activity = getActivity();
                }

                if (activity instanceof Action) {
                    ((Action) activity).perform();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation coinImageAnimation = new TranslateAnimation(panelWidth / 2f, 0.0f, 0.0f, 0.0f);
        coinImageAnimation.setDuration(1000);
        coinImageAnimation.setFillAfter(true);

        coinsText.startAnimation(animation);
        coinImage.startAnimation(coinImageAnimation);
    }

    /**
     * Waits 2000 ms with a single-tick CountDownTimer, then plays the star sound and reveals the
     * first starCount star views, each scale animation starting 450 ms after the one before: with
     * three stars the offsets are 0, 450 and 900 ms.
     */
    private void startStarAnimation() {
        final RelativeLayout starsLayout = dialog.findViewById(R.id.starsLayout);
        
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Skips the reveal when the dialog has lost its activity during the wait, since
                // loading the animation needs a context.
                if (activity != null) {
                    // starCount - 1 is the second argument to playSound(); three stars pass 2.
                    SoundManager.playSound(R.raw.star_gained, starCount - 1);
                    
                    for (int i = 0; i < starCount; i++) {
                        Animation starAnimation = AnimationUtils.loadAnimation(activity, R.anim.star_scale);

                        starAnimation.setStartOffset(i * 450);

                        starsLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        starsLayout.getChildAt(i).startAnimation(starAnimation);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    /**
     * The setters must be called before onCreateDialog() runs. It reads coins and levelNumber while building
     * the dialog, and starCount is read when the star timer finishes.
     */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Tries getActivity() at most five times when onAttach() did not already set activity.
        for (int i = 1; activity == null && i <= 5; i++) {
            activity = getActivity();
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_level_completed);

        loadDrawables();

        // The entrance animation starts on the panel before applyLayout() below sets its sizes.
        dialog.findViewById(R.id.levelCompleteLayout).startAnimation(AdManager.createBounceDialogAnimation(activity));

        closeButton = dialog.findViewById(R.id.closeButton);
        menuButton = dialog.findViewById(R.id.menuButton);
        retryButton = dialog.findViewById(R.id.retryButton);
        nextButton = dialog.findViewById(R.id.nextButton);

        coinSquare = dialog.findViewById(R.id.coinSquareImageView);
        coinImage = dialog.findViewById(R.id.coinImageView);

        coinsText = dialog.findViewById(R.id.coinsTextView);

        // All four buttons go through onTouch(), which gives press feedback and calls onClick() on
        // release.
        closeButton.setOnTouchListener(this);
        menuButton.setOnTouchListener(this);
        retryButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);

        // Shows the coin amount and passes it to Wallet.addCoins2() each time a dialog is built,
        // whether or not the coin row is hidden below.
        coinsText.setText(String.valueOf(coins));
        Wallet.addCoins2(coins);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        applyLayout();

        // Progress is kept in private shared preferences (mode 0) under fixed string keys.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", 0
        );

        // Defaults to 1 when nothing is stored, so completing level 1 on a fresh install counts as
        // a first completion.
        int lastSavedLevel = sharedPreferences.getInt(
                "com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1
        );

        // First completion of this level unlocks the next one and shows the earned coins
        if (lastSavedLevel <= levelNumber) {
            // Example: finishing level 4 with 4 saved stores 5 and animates the coins; replaying
            // level 3 afterwards finds 5 > 3 and hides the coin row and box instead. apply()
            // writes asynchronously.
            sharedPreferences.edit()
                    .putInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", levelNumber + 1)
                    .apply();
            
            animateCoins();
        }
        else {
            dialog.findViewById(R.id.linearLayout).setVisibility(View.GONE);
            dialog.findViewById(R.id.coinSquareImageView).setVisibility(View.GONE);
        }

        startStarAnimation();
        SoundManager.playSound(R.raw.level_completed, 0);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity == null) {
            activity = getActivity();
        }

        // Exact class check: exit actions go only to a ClassicGameActivity host; with any other
        // host the buttons do nothing.
        if (activity.getClass() == ClassicGameActivity.class) {
            ClassicGameActivity classicGameActivity = (ClassicGameActivity) activity;

            switch (v.getId()) {
                case R.id.retryButton:
                    // Retry reports its exit action before dismiss(). The other buttons call dismiss()
                    // first.
                    classicGameActivity.onExitAction(ClassicGameActivity.ExitAction.RELOAD_ON_LEVEL_COMPLETE);
                    dismiss();
                    break;

                case R.id.menuButton:
                    dismiss();
                    classicGameActivity.onExitAction(ClassicGameActivity.ExitAction.EXIT_TO_MENU_ON_LEVEL_COMPLETE);
                    break;

                case R.id.closeButton:
                case R.id.nextButton:
                    // Close and Next share one branch and both leave for the map.
                    dismiss();
                    classicGameActivity.onExitAction(ClassicGameActivity.ExitAction.EXIT_TO_MAP_ON_LEVEL_COMPLETE);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing activity here as well as in onDetach() means the star timer skips its reveal
        // and the coin listener refetches once the dialog is gone.
        super.onDismiss(dialog);

        activity = null;
    }

    @Override
    public void perform() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // performClick() runs on every touch event, but no click listener is set on these buttons,
        // so onClick() is reached only through the release check below.
        view.performClick();

        // An exact class match: only a plain Button gets the bounce animations, not any subclass.
        boolean isButtonView = view.getClass() == Button.class;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isButtonView) {
                    view.startAnimation(AdManager.createBounceAnimation(activity));
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isButtonView) {
                    view.startAnimation(AdManager.createBounceBackAnimation(activity));
                }

                Rect rect = new Rect();
                // The drawing bounds are in the view's own coordinates, like event.getX() and
                // getY(), so a finger released outside the button does not trigger its action.
                view.getFocusedRect(rect);

                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(view);
                }
                break;
        }

        // Returning true consumes each event so the view receives the whole gesture through
        // ACTION_UP.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; otherwise activity stays as it was and later code
        // falls back to getActivity().
        if (context instanceof Activity) {
            activity = (Activity)context;
        }
    }
}
