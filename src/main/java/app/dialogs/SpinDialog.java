/*
 * A wheel-of-fortune reward dialog: it lays out a wheel of reward slots read from assets, spins it
 * for free or for 150 coins, animates an arrow that ticks as slots pass, then grants the reward
 * under the arrow. onAttach or onCreateDialog obtains the activity; onCreateDialog then loads
 * drawables, finds the views, reads the slots and calls layoutViews, which sizes everything and
 * builds the wheel. A touch flows through onTouch to onClick, then to startSpin, then to
 * settleSpin when the spin animator ends, then to showResult and applyReward. The angle and arrow
 * fields are shared across these steps and carry over between spins.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Action;
import app.exception.DialogException;
import app.graphics.CellType;
import app.graphics.Tool;
import app.shop.MarketDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.EventLogger;
import app.util.GameConfig;
import app.util.LifeManager;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.MainActivity;
import com.dralavia.crazymonsters.activities.MapActivity;

public class SpinDialog extends DialogFragment implements Action, View.OnTouchListener, View.OnClickListener {

    /**
     * -1: idle
     * 0: arrow is being deflected
     * 1: arrow is returning
     */
    private int tickState = -1;
    /**
     * Wheel rotation in degrees. Each animation frame updates it, and the next spin starts from
     * it, so the value keeps growing across spins.
     */
    private int baseAngle = 0;
    /**
     * Angle where the last tick began; a new tick must start more than a third of a slot away from
     * it.
     */
    private int lastSnapValue;
    /**
     * True while the arrow is in a tick cycle, from deflecting until it is back at 0.
     */
    private boolean needsTick = false;

    /**
     * Set when a spin starts and cleared only when the reward image finishes growing; onClick
     * drops clicks while it is set.
     */
    private boolean spinning = false;

    /**
     * Chooses between a free spin and a paid one in onClick, and picks which spin button images
     * are shown.
     */
    private boolean freeSpinAvailable = false;

    /**
     * Cached host activity; onDetach sets it to null, and most methods fetch it again through
     * getActivity() before use.
     */
    private Activity activity;

    /**
     * Reward index for each wheel slot, read from assets. The slot count sets the slot angle and
     * the wheel background, which is spinnerBackgrounds[count / 4 - 1]; values index rewardTable
     * and itemDrawables.
     */
    private int[] wheelSlots;
    /**
     * Degrees the current spin adds to baseAngle: a random whole number of slots plus 1440. With 8
     * slots and a random 3, that is 3 * 45 + 1440 = 1575.
     */
    private int targetAngle;

    /**
     * Elements:
     * 0: bomb
     * 1: horizontal bomb
     * 2: vertical bomb
     * 3: countdown bomb
     * 4: killer
     */
    private CellType[] bombTypes = {CellType.BOMB, CellType.HORIZONTAL_BOMB, CellType.VERTICAL_BOMB, CellType.COUNT_DOWN_BOMB, CellType.KILLER};

    /**
     * Elements:
     * 0: hammer
     * 1: sniper
     * 2: brush
     * 3: death_line
     */
    private Tool[] toolTypes = {Tool.HAMMER, Tool.SNIPER, Tool.BRUSH, Tool.DEATH_LINE};

    /**
     * Rewards, as triples of {count, kind, index}:
     * kind 0 adds count bombs of bombTypes[index],
     * kind 1 adds count tools of toolTypes[index],
     * a count of 0 refills the lives.
     */
    private int[][] rewardTable = new int[][] {
        {1, 0, 0},
        {1, 0, 1},
        {1, 0, 2},
        {1, 0, 3},
        {1, 0, 4},
        {1, 1, 0},
        {1, 1, 1},
        {1, 1, 2},
        {1, 1, 3},
        {0, 0, 0},
        {2, 0, 0},
        {2, 1, 1},
        {2, 0, 0, 1, 1, 1},
        {1, 0, 0, 2, 1, 1},
        {2, 0, 3},
        {2, 0, 0, 2, 1, 1},
        {1, 0, 1, 1, 0, 2, 1, 0, 0},
        {2, 1, 0},
        {1, 1, 0, 1, 0, 3},
        {1, 1, 0, 1, 1, 2},
        {2, 0, 4},
        {1, 0, 3, 1, 1, 3},
    };

    /**
     * Arrow rotation in degrees, kept between -45 (fully bent) and 0 by the update listener;
     * startSpin folds arrowDeflection / 1.5 into baseAngle.
     */
    private int arrowDeflection = 0;

    /**
     * Both animators are cancelled in onStop and by the get and close buttons.
     */
    private ValueAnimator spinAnimator;
    private ValueAnimator settleAnimator;

    /**
     * Views found in onCreateDialog; they stay null until it runs.
     */
    private LinearLayout dialogLayout;
    private TextView coinsText;
    private LinearLayout getLayout;
    private RelativeLayout spinLayout;
    private RelativeLayout spinBoard;
    private Button closeButton, spinButton, getButton;
    private ImageView arrowBaseImage, arrowImage;
    private ImageView elementImage;
    private ImageView spinMiddleImage;
    private RelativeLayout elementLayout;
    private TextView rewardText;

    /**
     * Filled by loadDrawables, which has to run before layoutViews and buildWheel read these.
     */
    private Drawable backgroundDrawable;
    private Drawable arrowBaseDrawable;
    private Drawable arrowDrawable;
    private Drawable freeSpinDrawable;
    private Drawable spinDrawable;
    private Drawable freeSpinDisabledDrawable;
    private Drawable spinDisabledDrawable;
    private Drawable blueBoardDrawable;
    private Drawable trunkDrawable;
    private Drawable getDrawable;
    private Drawable middleButtonDrawable;
    private Drawable closeDrawable;
    private Drawable coinsBgDrawable;

    /**
     * One wheel background per multiple of four slots, indexed by slot count / 4 - 1.
     */
    private Drawable[] spinnerBackgrounds;
    /**
     * Item images indexed by a slot's reward value.
     */
    private Drawable[] itemDrawables;

    /**
     * The dialog starts cancelable; a spin turns this off at its start and the reward animation
     * turns it back on.
     */
    public SpinDialog() {
        setCancelable(true);
    }

    /**
     * Each entry holds one or more {count, kind, index} triples, all granted. Entry 12, {2, 0, 0,
     * 1, 1, 1}, adds 2 of bombTypes[0] and 1 of toolTypes[1]. Entry 9, {0, 0, 0}, refills lives.
     * rewardIndex must be below 22, the number of entries.
     */
    private void applyReward(int rewardIndex) {
        // Always a multiple of three, so each step of the loop reads one whole triple.
        int maxIndex = rewardTable[rewardIndex].length;

        for (int i = 0; i < maxIndex; i += 3) {
            // A count of 0 means a life refill; kind and index are not read.
            if (rewardTable[rewardIndex][i] != 0) {
                // Add bomb(s)
                if (rewardTable[rewardIndex][i+1] == 0) {
                    Wallet.addBomb(bombTypes[rewardTable[rewardIndex][i + 2]], rewardTable[rewardIndex][i]);
                }
                // Add tool(s)
                else {
                    Wallet.addSuperPower(toolTypes[rewardTable[rewardIndex][i + 2]], rewardTable[rewardIndex][i]);
                }
            } else {
                LifeManager.refillLives(activity);
            }
        }
    }

    /**
     * Sizes every view as a fraction of the dialog, whose width is 85% of the screen width and
     * whose height is 1.257 times that width. If percentOfWidth returns 918, the height is 1153
     * and the wheel is 918 * 0.914 = 839 pixels square.
     */
    private void layoutViews() {
        // Constants
        double closeButtonSizeRatio = 0.143;
        // Negative ratios give negative margins, which push the close button past the dialog's
        // top-right corner and move the wheel up.
        double closeButtonMarginRatio = -0.0286;
        // Spin wheel size and position
        double spinWheelSpaceRatio = 0.914;
        double spinWheelTopMarginRatio = -0.023;
        // Spin button size
        double spinButtonSizeRatio = 0.172;
        double spinButtonWidthRatio = 0.371;
        double spinButtonHeightRatio = 0.462;
        // Spin button position
        double spinButtonPositionRatio = 0.034;
        // Get button size
        double getButtonWidthRatio = 0.286;
        double getButtonHeightRatio = 0.58;
        // Element layout
        double elementBoardWidthRatio = 0.829;
        double elementBoardHeightRatio = 0.672;
        // Get button position
        double getButtonPositionRatio = 0.045;
        // Text view size
        double textViewWidthRatio = 0.857;
        double textViewHeightRatio = 0.159;
        // Arrow base
        double arrowBaseHeightRatio = 0.121;
        double arrowBaseTopMarginRatio = 0.023;
        // Arrow
        double arrowWidthRatio = 0.069;
        double arrowHeightRatio = 1.875;
        // Element image
        double elementImageSizeRatio = 0.4;
        double elementImageBottomMarginRatio = 0.0223;

        // Set backgrounds
        dialogLayout.setBackground(backgroundDrawable);
        // Backgrounds are set before the activity check, so they still apply when the sizing below
        // is skipped.
        arrowBaseImage.setBackground(arrowBaseDrawable);
        arrowImage.setBackground(arrowDrawable);
        elementLayout.setBackground(blueBoardDrawable);
        getButton.setBackground(getDrawable);
        spinMiddleImage.setBackground(middleButtonDrawable);
        closeButton.setBackground(closeDrawable);
        coinsText.setBackground(coinsBgDrawable);

        // Without an activity there is no window manager or assets, so sizes stay as the layout
        // XML sets them.
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }

        // ScreenUtils is initialised with this window manager before any of its size queries
        // below.
        WindowManager windowManager = activity.getWindowManager();
        // Screen dimensions
        ScreenUtils.init(windowManager);

        // Dialog width and height
        int dialogLayoutWidth = ScreenUtils.percentOfWidth(85.0);
        // Height follows from width, which keeps the dialog's shape on any screen.
        int dialogLayoutHeight = (int) (dialogLayoutWidth * 1.257);

        // Font size
        float coinsTextFontSize = ScreenUtils.getScaledTextSize(windowManager, 18);
        float rewardTextFontSize = ScreenUtils.getScaledTextSize(windowManager, 20);
        // Tablets get the text size scaled from 18 for the reward text, other devices the size
        // scaled from 20.
        boolean tablet = ScreenUtils.isTablet();

        // Set Font Types
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
                "fonts/GRO_BOLD.ttf");

        // Set spin board background for the number of slots
        spinBoard.setBackground(spinnerBackgrounds[(wheelSlots.length / 4) - 1]);

        // Set spin button background
        spinButton.setBackground(freeSpinAvailable ? freeSpinDrawable : spinDrawable);

        // Set sizes of the views
        ViewGroup.LayoutParams dialogLayoutParams = dialogLayout.getLayoutParams();
        LinearLayout.LayoutParams spinLayoutParams = (LinearLayout.LayoutParams) spinLayout.getLayoutParams();
        ViewGroup.LayoutParams spinBoardLayoutParams = spinBoard.getLayoutParams();
        ViewGroup.LayoutParams elementLayoutParams = elementLayout.getLayoutParams();
        ViewGroup.LayoutParams spinButtonLayoutParams = spinButton.getLayoutParams();
        RelativeLayout.LayoutParams spinButtonMarginParams = (RelativeLayout.LayoutParams) spinButton.getLayoutParams();
        LinearLayout.LayoutParams getButtonParams = (LinearLayout.LayoutParams) getButton.getLayoutParams();
        RelativeLayout.LayoutParams closeButtonMarginParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        ViewGroup.LayoutParams textViewParams = rewardText.getLayoutParams();
        RelativeLayout.LayoutParams arrowBaseParams = (RelativeLayout.LayoutParams) arrowBaseImage.getLayoutParams();
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        RelativeLayout.LayoutParams elementImageParams = (RelativeLayout.LayoutParams) elementImage.getLayoutParams();
        RelativeLayout.LayoutParams spinMiddleParams = (RelativeLayout.LayoutParams) spinMiddleImage.getLayoutParams();

        // Dialog width and height
        dialogLayoutParams.width = dialogLayoutWidth;
        dialogLayoutParams.height = dialogLayoutHeight;

        // Relative margin of the spin wheel
        spinLayoutParams.topMargin = (int) (dialogLayoutHeight * spinWheelTopMarginRatio);

        // Size of the spin wheel
        spinBoardLayoutParams.width = spinBoardLayoutParams.height = (int) (dialogLayoutWidth * spinWheelSpaceRatio);

        // buildWheel reads spinBoard's layout width and height, so it must come after they are set
        // just above.
        buildWheel();

        // Size of the element layout
        elementLayoutParams.width = (int) (dialogLayoutWidth * elementBoardWidthRatio);
        // Height derives from width to keep the board image's proportions.
        elementLayoutParams.height = (int) (elementLayoutParams.width * elementBoardHeightRatio);

        // Size of the Spin button
        spinButtonLayoutParams.width = spinButtonLayoutParams.height = (int) (dialogLayoutWidth * spinButtonSizeRatio);

        // Spin button margins (sizes/positions)
        spinButtonMarginParams.width = (int) (dialogLayoutWidth * spinButtonWidthRatio);
        spinButtonMarginParams.height = (int) (spinButtonMarginParams.width * spinButtonHeightRatio);
        spinButtonMarginParams.bottomMargin = (int) (dialogLayoutHeight * spinButtonPositionRatio);

        // Size of the Get button
        getButtonParams.width = (int) (dialogLayoutWidth * getButtonWidthRatio);
        getButtonParams.height = (int) (getButtonParams.width * getButtonHeightRatio);

        // Get button position
        getButtonParams.topMargin = (int) (dialogLayoutHeight * getButtonPositionRatio);

        // Close button margins (sizes/positions)
        closeButtonMarginParams.width = closeButtonMarginParams.height = (int) (dialogLayoutWidth * closeButtonSizeRatio);
        // The top and right margins share one negative value, so the button overhangs the corner
        // equally on both sides.
        closeButtonMarginParams.topMargin = closeButtonMarginParams.rightMargin = (int) (dialogLayoutWidth * closeButtonMarginRatio);

        // Text view size
        textViewParams.width = (int) (dialogLayoutWidth * textViewWidthRatio);
        textViewParams.height = (int) (dialogLayoutHeight * textViewHeightRatio);

        // Set text view fonts
        rewardText.setTypeface(typeFace);
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tablet ? coinsTextFontSize : rewardTextFontSize);

        // Arrow base height and top margin
        arrowBaseParams.height = (int) (dialogLayoutHeight * arrowBaseHeightRatio);
        // The arrow below takes this same top margin, so the arrow and its base line up.
        arrowBaseParams.topMargin = (int) (dialogLayoutHeight * arrowBaseTopMarginRatio);

        // Arrow size
        arrowParams.width = (int) (dialogLayoutWidth * arrowWidthRatio);
        arrowParams.height = (int) (arrowParams.width * arrowHeightRatio);

        // Top margin for the arrow
        arrowParams.topMargin = arrowBaseParams.topMargin;

        // Element image size
        elementImageParams.width = elementImageParams.height = (int) (dialogLayoutWidth * elementImageSizeRatio);

        // Element image bottom margin
        elementImageParams.bottomMargin = (int) (dialogLayoutHeight * elementImageBottomMarginRatio);

        // Image in front of the wheel size
        spinMiddleParams.width = spinMiddleParams.height = (int) (dialogLayoutWidth / 7.0);

        // The coin badge is sized from the whole screen rather than the dialog. On a
        // 1080-pixel-wide screen it is 291 wide and 291 / 2.5 = 116 high.
        float coinsFontSize = ScreenUtils.getScaledTextSize(windowManager, 14);
        RelativeLayout.LayoutParams coinsParams = (RelativeLayout.LayoutParams) coinsText.getLayoutParams();
        coinsParams.width = (int) (ScreenUtils.getScreenWidth() * 0.27f);
        coinsParams.height = (int) (coinsParams.width / 2.5);
        coinsParams.topMargin = (int) (ScreenUtils.getScreenHeight() / 73f);
        coinsParams.leftMargin = (int) (ScreenUtils.getScreenWidth() / 27.3f);
        coinsText.setPadding((int) (dialogLayoutWidth * 0.1184), 0, (int) (dialogLayoutWidth * 0.0395), 0);
        coinsText.setTypeface(typeFace);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coinsFontSize);
        // Show current coins number
        coinsText.setText(String.valueOf(Wallet.getCoins2()));
    }

    /**
     * Uses the cached activity, so it must run after onCreateDialog has confirmed the activity is
     * non-null. The folder loads return arrays that are later indexed by reward value and by slot
     * count.
     */
    private void loadDrawables() {
        backgroundDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/bg_0.png");
        arrowBaseDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/arrow_base.png");
        arrowDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/arrow.png");
        itemDrawables = AssetsReader.loadDrawables(activity, "graphics/dialogs/spin/items");
        spinnerBackgrounds = AssetsReader.loadDrawables(activity, "graphics/dialogs/spin/spinner_backgrounds");
        freeSpinDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/spin_for_free.png");
        spinDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/spin_150.png");
        freeSpinDisabledDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/spin_for_free_disabled.png");
        spinDisabledDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/spin_150_disabled.png");
        blueBoardDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/blue_board.png");
        trunkDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/trunk.png");
        getDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/get.png");
        middleButtonDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/spin/middle_button.png");
        closeDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close.png");
        coinsBgDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/market/coins_bg.png");
    }

    /**
     * Adds one rotated image per slot. Each slot sits above the centre and is rotated about the
     * wheel's centre. With an 839-pixel wheel, slots are 104 pixels, 134 from the top, with their
     * pivot 285 pixels lower, at the centre.
     */
    private void buildWheel() {
        ViewGroup.LayoutParams wheelParams = spinBoard.getLayoutParams();
        int wheelWidth = Math.min(wheelParams.width, wheelParams.height);
        // Each slot image is one eighth of the wheel's width.
        int elementSize = (int) (wheelWidth / 8.0);
        // All slot views share one LayoutParams, so they differ only by rotation.
        RelativeLayout.LayoutParams slotParams = new RelativeLayout.LayoutParams(elementSize, elementSize);
        slotParams.topMargin = (int) (wheelWidth * 0.16);
        slotParams.leftMargin = (int) (wheelWidth / 2.0 - elementSize / 2.0);
        if (activity == null) {
            activity = getActivity();
        }
        ImageView iv;
        // Integer division: 7 slots give 51 degrees each, so the slots span 357 degrees rather
        // than 360.
        int offset = 360 / wheelSlots.length;
        int angle = 0 + offset;
        for (int i = wheelSlots.length - 1; i >= 0; i--) {
            iv = new ImageView(activity);
            // Reward values above 14 are drawn with the trunk image instead of an item image.
            if (wheelSlots[i] > 14) {
                iv.setBackground(trunkDrawable);
            } else {
                iv.setBackground(itemDrawables[wheelSlots[i]]);
            }
            iv.setId(wheelSlots[i]);
            iv.setLayoutParams(slotParams);
            iv.setPivotX(elementSize / 2.0f);
            // Half the wheel minus the top margin puts the pivot at the wheel's centre.
            iv.setPivotY(wheelWidth / 2.0f - slotParams.topMargin);
            iv.setRotation(angle);
            angle += 360 / wheelSlots.length;

            spinBoard.addView(iv);
        }
    }

    /**
     * Reads the slot under the arrow from the wheel's final rotation, grants it, and swaps the
     * wheel for the reward panel.
     */
    private void showResult() {
        if (activity == null) {
            activity = getActivity();
        }

        if (activity == null) {
            return;
        }

        // settleSpin can call this from a worker thread, so the call is re-posted to the UI thread
        // before any view is touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> { SpinDialog.this.showResult(); });
            return;
        }

        // The angle of each slot
        int slotAngle = 360 / wheelSlots.length;
        // Slot k is drawn at (n - k) * slotAngle, so the slot under the arrow is the wheel's rotation
        // in slots, rounded. With 8 slots a wheel resting at 1575 gives 35 % 8 = slot 3.
        int slotIndex = Math.round(spinBoard.getRotation() / slotAngle) % wheelSlots.length;
        int rewardType = wheelSlots[slotIndex];

        // The reward is granted before any view changes, so the reward is granted even if the
        // later UI steps never show.
        applyReward(rewardType);

        // Hides the wheel and its centre image and shows the panel holding the reward image and
        // the get button.
        spinLayout.setVisibility(View.GONE);
        spinMiddleImage.setVisibility(View.GONE);
        getLayout.setVisibility(View.VISIBLE);
        elementImage.setBackground(itemDrawables[rewardType]);

        // Maintain the appropriate screen ratio
        if (rewardType > 14) {
            // Stretch ImageView for trunk because of the image ratio
            ViewGroup.LayoutParams params = elementImage.getLayoutParams();
            params.width = (int) (params.height * 1.253);
        }

        float statusFontSize = ScreenUtils.getScaledTextSize(activity.getWindowManager(), 24);
        rewardText.setText(activity.getString(R.string.spin_reward_text));
        rewardText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statusFontSize);

        // The reward image grows from a quarter of its size over 2 seconds. Only the end of that
        // animation clears spinning, so no new spin can start before then.
        elementImage.setScaleX(0.25f);
        elementImage.setScaleY(0.25f);
        elementImage.animate().scaleX(1.0f).scaleY(1.0f).setDuration(2000).setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SpinDialog.this.setCancelable(true);
                        spinning = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // Play reward sound
        SoundManager.playSound(R.raw.spinner_reward, 0);

        // Shows the close button again when the result is displayed.
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Required by the Action callback; nothing happens here.
     */
    @Override
    public void perform() {

    }

    /**
     * Picks a random end angle and animates the wheel there. Each frame may start a tick cycle
     * that bends the arrow and then springs it back.
     */
    private void startSpin() {
        spinning = true;

        // The angle of each slot
        int slotAngle = 360 / wheelSlots.length;

        // Add the arrow's remaining deflection to the base angle
        baseAngle += (int) (arrowDeflection / 1.5);

        // Clears the previous spin's tick cycle so the new spin starts with a straight arrow.
        arrowDeflection = 0;
        tickState = -1;
        needsTick = false;

        // Random slot plus four full rounds
        targetAngle = GameConfig.random.nextInt(wheelSlots.length) * slotAngle + 1440;

        // Define 'pivot' point on the arrow for rotation
        arrowImage.setPivotX(arrowImage.getWidth() / 2.0f);
        // A pivot at the top centre makes the arrow swing from where it joins its base.
        arrowImage.setPivotY(0);

        // Rotate the wheel
        spinAnimator = ValueAnimator.ofInt(baseAngle, baseAngle + targetAngle);
        // Start disables cancelling the dialog. End hands over to settleSpin; ValueAnimator also
        // calls onAnimationEnd after cancel(), so an early stop settles the same way.
        spinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setCancelable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleSpin();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // baseAngle still holds the previous frame's angle here, so the loop scans every degree
        // the wheel passed in this frame.
        spinAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            // From 100 to 130 with 45-degree slots, the angles 112 to 118 fall in a tick window,
            // and the first of them starts a tick.
            for (int i = baseAngle; i <= animatedValue; i++) {
                // A tick starts within 6 degrees past each half-slot mark. With a slot angle of 45 that
                // is 22 to 28, 67 to 73, and so on. Java's % goes negative below the first mark,
                // so the second test keeps values under slotAngle / 2.2 from matching.
                if ((((i - slotAngle / 2) % slotAngle) <= 6) && (i >= slotAngle / 2.2)) {
                    // With 45-degree slots, a tick needs to be more than 15 degrees from the last
                    // one, so one 7-degree window starts only one tick.
                    if (Math.abs(lastSnapValue - i) > slotAngle / 3.0) {
                        lastSnapValue = i;
                        needsTick = true;
                        tickState = 0;
                        // Only one tick can start per frame.
                        break;
                    }
                }
            }

            // Stops the spin early when the animated angle is within half a slot of targetAngle
            // while the arrow is bent 20 degrees or more; settleSpin then finishes the motion.
            if (Math.abs(animatedValue - targetAngle) < slotAngle / 2
                    && arrowDeflection <= -20)
            {
                spinAnimator.cancel();
            }

            // State 0 bends the arrow by 3 times this frame's step, stopping at -45. At -45 the
            // tick sound plays and state 1 springs it back by 3.2 times the step until it reaches
            // 0, which ends the cycle. With 10-degree steps, it goes 0, -30, -45 (tick), -13, then
            // 0.
            if (needsTick) {
                if (tickState == 1 &&
                        (arrowDeflection + 3.2 *
                                (animatedValue - baseAngle)) <= 0)
                {
                    arrowDeflection += 3.2 * (animatedValue - baseAngle);
                    arrowImage.setRotation(arrowDeflection);
                } else {
                    if (tickState == 1) {
                        arrowDeflection = 0;
                        arrowImage.setRotation(0);
                    }
                }

                if (tickState == 0) {
                    // A bend past -45 is held at -45 rather than going further.
                    if (arrowDeflection - 3 * (animatedValue - baseAngle) >= -45) {
                        arrowDeflection -= 3 * (animatedValue - baseAngle);
                        arrowImage.setRotation(arrowDeflection);
                    } else {
                        arrowDeflection = -45;
                        arrowImage.setRotation(arrowDeflection);
                    }
                }

                // Changes the tick state after both moves above, so a return that reaches 0 ends
                // the cycle in the same frame.
                if (arrowDeflection <= -45) {
                    tickState = 1;
                    SoundManager.playSound(R.raw.spinner_tick, 0);
                } else if (arrowDeflection >= 0) {
                    needsTick = false;
                    tickState = 0;
                }
            }
            // Rotates the wheel and makes this frame's angle the start of the next frame's step
            // and tick scan.
            spinBoard.setRotation(animatedValue);
            baseAngle = animatedValue;
        });

        // Show the spin button as disabled
        spinButton.setBackground(freeSpinAvailable ? freeSpinDisabledDrawable : spinDisabledDrawable);

        // Duration grows with the total angle
        spinAnimator.setDuration(targetAngle * 5);
        // The duration set just above is 5 ms per degree, so a 1575-degree spin lasts 7875 ms.
        // Accelerate-decelerate easing makes ticks sparse at both ends and dense in the middle.
        spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        spinAnimator.start();
        // Log spin usage
        EventLogger.logSpinUsage();
    }

    /**
     * Brings the arrow back to 0 and moves the wheel by the same amount, then shows the result.
     * When the arrow already rests at 0 the result shows at once.
     */
    private void settleSpin() {
        if (arrowDeflection != 0) {
            // Animates from the current bend back to 0; in each frame the wheel moves by the same
            // amount the arrow has returned.
            settleAnimator = ValueAnimator.ofInt(arrowDeflection, 0);
            settleAnimator.addUpdateListener(animation -> {
                int animatedValue = (int) animation.getAnimatedValue();
                if (animatedValue > arrowDeflection / 2) {
                    arrowImage.setRotation(animatedValue);
                } else {
                    arrowImage.setRotation(animatedValue);
                }
                // The wheel ends shifted by arrowDeflection from baseAngle. For example, an offset of
                // -30 leaves it at baseAngle - 30.
                spinBoard.setRotation(baseAngle + (arrowDeflection - animatedValue));
            });
            settleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Waits half a second off the UI thread, then shows the result; showResult
                    // moves itself back to the UI thread.
                    new Thread(() -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interruption only cuts the wait short; the result still shows.
                            System.err.println(e.getMessage());
                        }
                        showResult();
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Lasts |arrowDeflection| times the slot angle in milliseconds: a bend of -30 with
            // 45-degree slots takes 1350 ms.
            settleAnimator.setDuration(Math.abs(arrowDeflection * (360 / wheelSlots.length)));
            settleAnimator.start();
        } else {
            showResult();
        }
    }

    /**
     * The activity reference is dropped here and fetched again through getActivity() when next needed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Fetches the activity again if onDetach dropped it.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (activity == null) {
            activity = getActivity();
        }
    }

    /**
     * Stopping cancels both animators and dismisses the dialog, so leaving the screen closes it. A
     * cancelled spin animator still runs its end listener, which calls settleSpin.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (activity == null) {
            activity = getActivity();
        }
        if (activity != null) {
            // An exact class match, so a subclass of MainActivity does not get showSpinner.
            if (activity.getClass() == MainActivity.class) {
                ((MainActivity)activity).showSpinner();
            }
        }

        // Dismissing the dialog
        dismiss();
    }

    /**
     * onClick reads this when the spin button is pressed, but the button image is chosen in
     * layoutViews, so it must be called before onCreateDialog for the image to match.
     */
    void enableFreeSpin() {
        freeSpinAvailable = true;
    }

    /**
     * The lint warning is suppressed because onTouch calls performClick itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Trying to get a reference to the current Activity object
        for (int i = 1; activity == null && i <= 5; ++i) {
            // getActivity() is tried up to five times before giving up.
            activity = getActivity();
        }

        if (activity == null) {
            throw new DialogException("Activity is null!");
        }

        // A fullscreen, translucent dialog with no title, filled from the dialog_spin layout.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_spin);

        // Load necessary drawables
        loadDrawables();

        // Views can only be found after setContentView has inflated the layout.
        dialogLayout = dialog.findViewById(R.id.dialogLayout);
        spinLayout = dialog.findViewById(R.id.spinLayout);
        spinBoard = dialog.findViewById(R.id.spinBoardLayout);
        getLayout = dialog.findViewById(R.id.getLayout);
        elementLayout = dialog.findViewById(R.id.elementLayout);
        coinsText = dialog.findViewById(R.id.coinsTextView);
        spinButton = dialog.findViewById(R.id.spinButton);
        getButton = dialog.findViewById(R.id.getButton);
        closeButton = dialog.findViewById(R.id.closeButton);
        rewardText = dialog.findViewById(R.id.textView);
        arrowBaseImage = dialog.findViewById(R.id.arrowBaseImageView);
        arrowImage = dialog.findViewById(R.id.arrowImageView);
        elementImage = dialog.findViewById(R.id.elementImageView);
        spinMiddleImage = dialog.findViewById(R.id.spinMiddleImage);

        // Set start bounce animation
        dialogLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));
        // Reveal the close button after a delay
        AdManager.hideThenRevealView(activity, closeButton, 800);

        // Initialize wallet and sound manager
        Wallet.init2(activity);
        SoundManager.init(activity);

        // Setup click and touch listeners manually
        spinButton.setOnTouchListener(this);
        // Only touch listeners are set; onTouch decides when a touch counts as a click and calls
        // onClick.
        getButton.setOnTouchListener(this);
        closeButton.setOnTouchListener(this);

        // Slots must be loaded before layoutViews, which sizes the wheel from them.
        wheelSlots = AssetsReader.loadSpinnerElementNumbers(activity);

        // With no slot data there are six slots, all reward 0, and the wheel background index is 6
        // / 4 - 1 = 0.
        if (wheelSlots == null) {
            wheelSlots = new int[6];
        }

        // Set views to respective ratios
        layoutViews();

        // Return dialog object
        return dialog;
    }

    /**
     * Reached only through onTouch, after a release inside the view.
     */
    @Override
    public void onClick(View view) {
        // Trying to get a reference to the current Activity object
        if (activity == null) {
            activity = getActivity();
        }

        if (activity != null && spinning) {
            return;
        }

        switch (view.getId()) {
            case R.id.spinButton:
                // A free spin resets the star counts, in the wallet when they reach 20 and on the
                // map screen when that is the host.
                if (freeSpinAvailable) {
                    // Reset stars
                    if (Wallet.getStars() >= 20) {
                        Wallet.resetStars();
                    }
                    if (activity.getClass() == MapActivity.class) {
                        ((MapActivity) activity).resetStars();
                    }
                    startSpin();
                } else if (Wallet.subtractCoins2(150)) {
                    startSpin();
                    // Update dialog coins text
                    coinsText.setText(String.valueOf(Wallet.getCoins2()));
                } else {
                    // Show MarketDialog
                    try {
                        // Fragment operations throw IllegalStateException after the activity's
                        // state is saved; that case is ignored.
                        dismiss();
                        new MarketDialog().show(activity.getFragmentManager(), "MarketDialog");
                    } catch (IllegalStateException ignored) {}
                }
                break;
            // Both buttons close the dialog, silence sounds and stop any running animation.
            case R.id.getButton:
            case R.id.closeButton:
                this.dismiss();
                SoundManager.stopAllSounds();
                if (spinAnimator != null) {
                    spinAnimator.cancel();
                }
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }

                // Show spinner
                if (activity.getClass() == MainActivity.class) {
                    ((MainActivity)activity).showSpinner();
                }

                break;
        }
    }

    /**
     * Every event calls performClick. Returning true consumes all touch events, so the views' own
     * click handling never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Click event
        view.performClick();

        // Check if the view is a Button
        boolean isButton = (view.getClass() == Button.class);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Buttons animate on press
                if (isButton) {
                    view.startAnimation(AdManager.createBounceAnimation(activity));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Buttons animate on release
                if (isButton) {
                    view.startAnimation(AdManager.createBounceBackAnimation(activity));
                }

                // By default getFocusedRect gives the view's own drawing rectangle, in the same
                // view-relative coordinates as the event. So only a release inside the view counts
                // as a click.
                Rect rect = new Rect();
                view.getFocusedRect(rect);
                // If the touch event is inside the bounds of the view...
                if (rect.contains((int) event.getX(), (int) event.getY()))
                    // Start the code associated with the execution of this view
                    onClick(view);
                break;
        }

        return true;
    }

    /**
     * When attached to an Activity, it is kept so getActivity() is not needed later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
