/*
 * Shows a full-screen dialog when the player has run out of moves, with three choices: close and
 * move on to a LifeLoosedDialog, watch a rewarded ad, or pay 250 coins for a reward.
 * onCreateDialog finds the host Activity, inflates the layout, loads asset drawables, starts a
 * bounce animation and a fade timer that darkens the background, wires touch listeners, then sizes
 * every view in applyLayout. A press comes in through onTouch, which animates the button and calls
 * onClick only when the finger lifts inside the view. The activity field is shared by all methods;
 * it is set in onAttach, cleared in onDetach, and refilled from getActivity() when null.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.Action;
import app.callback.RewardProvider;
import app.callback.RewardProvider.RewardType;
import app.exception.DialogException;
import app.shop.MarketDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.EventLogger;
import app.util.ScreenUtils;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

public class OutOfMovesDialog extends DialogFragment
        implements View.OnClickListener, Action, View.OnTouchListener {

    private Activity activity;
    private TextView titleText, getMovesText;
    private TextView coinsText;
    private Button closeButton, watchVideoButton, payButton;
    private Drawable backgroundIcon, closeIcon, watchVideoIcon, payIcon, coinsIcon;
    private Dialog dialog;
    private RelativeLayout layout;
    /**
     * Alpha of the black overlay drawn by the fade timer. It starts at 0 and grows by 5 per
     * applied tick, and the last value painted is 150.
     */
    private int fadeAlpha;

    /**
     * With setCancelable(false) here and on the Dialog below, back presses and outside touches do
     * not close it, so the player leaves through the buttons.
     */
    public OutOfMovesDialog() {
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity is kept only when the context is one; otherwise it stays null and later
        // code falls back to getActivity().
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // find the Activity from which was called
        if (activity == null) {
            // Calls getActivity() again while the field is still null and keeps the first non-null
            // result for applyLayout, onClick and onTouch.
            for (int i = 1; i <= 5; i++) {
                if (activity == null) {
                    activity = getActivity();
                }
            }
        }
        // A Dialog cannot be built without an Activity, so creation fails with DialogException
        // rather than returning null.
        if (activity == null) {
            throw new DialogException("Activity is null!");
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_out_of_moves);
        // loadDrawables reads the activity field, which is non-null at this point. It must run
        // before applyLayout, which sets these drawables as backgrounds.
        loadDrawables();
        layout = dialog.findViewById(R.id.layout);
        layout.startAnimation(AdManager.createBounceDialogAnimation(activity));

        // Runs for 2.5 s with a tick every 50 ms. Nothing changes until 1500 ms remain, about one
        // second in. After that each tick paints the current alpha and adds 5, stopping once alpha
        // passes 150, so the layout darkens from clear to alpha 150.
        CountDownTimer fadeTimer = new CountDownTimer(2500, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1500 && fadeAlpha <= 150) {
                    layout.setBackgroundColor(Color.argb(fadeAlpha, 0, 0, 0));
                    fadeAlpha += 5;
                }
            }

            @Override
            public void onFinish() { }
        };
        fadeTimer.start();

        titleText = dialog.findViewById(R.id.titleTextView);
        getMovesText = dialog.findViewById(R.id.getMovesTextView);
        closeButton = dialog.findViewById(R.id.closeButton);
        watchVideoButton = dialog.findViewById(R.id.watchVideoButton);
        payButton = dialog.findViewById(R.id.payButton);
        coinsText = dialog.findViewById(R.id.coinsTextView);

        // Touch listeners are used instead of click listeners because onTouch plays the press
        // animation and then calls onClick itself.
        closeButton.setOnTouchListener(this);
        watchVideoButton.setOnTouchListener(this);
        payButton.setOnTouchListener(this);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // applyLayout uses the views found above, so it has to run after every findViewById call.
        applyLayout();
        return dialog;
    }

    /**
     * Every panel size is a multiple of one unit, 2.427% of the screen width. On a 1080 px wide
     * screen the unit is about 26 px, so the panel is 35 * 26 = 910 px wide and (int) (32.8 * 26)
     * = 852 px tall.
     */
    @SuppressWarnings("deprecation")
    private void applyLayout() {
        dialog.findViewById(R.id.relativeLayout).setBackground(backgroundIcon);
        watchVideoButton.setBackground(watchVideoIcon);
        payButton.setBackground(payIcon);
        closeButton.setBackground(closeIcon);
        coinsText.setBackground(coinsIcon);
        // The backgrounds above are applied even without an Activity. Fonts and sizes need its
        // WindowManager and assets, so without one they are skipped.
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        // The WindowManager is passed to ScreenUtils.init before the percent, screen-size and
        // text-size helpers below are used.
        ScreenUtils.init(windowManager);
        // base size unit, all dialog sizes are multiples of it
        int unit = ScreenUtils.percentOfWidth(2.427f);
        float getMovesTextSize = ScreenUtils.getScaledTextSize(windowManager, 24);
        ScreenUtils.getScaledTextSize(windowManager, 28);
        float coinsTextSize = ScreenUtils.getScaledTextSize(windowManager, 14);
        float titleTextSize = ScreenUtils.getScaledTextSize(windowManager, 30);

        Typeface mainFont = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");

        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.relativeLayout).getLayoutParams();
        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        RelativeLayout.LayoutParams getMovesTextParams = (RelativeLayout.LayoutParams) getMovesText.getLayoutParams();
        RelativeLayout.LayoutParams watchVideoParams = (RelativeLayout.LayoutParams) watchVideoButton.getLayoutParams();
        RelativeLayout.LayoutParams payLayoutParams = (RelativeLayout.LayoutParams) payButton.getLayoutParams();

        relLayoutParams.width = unit * 35;
        relLayoutParams.height = (int) (32.8f * unit);
        closeButtonParams.width = closeButtonParams.height = unit * 5;
        // A negative margin of 1.5 units pushes the close button partly past the panel's top-right
        // corner. For example, it is -39 px when the unit is 26.
        closeButtonParams.topMargin = closeButtonParams.rightMargin = (int) (-1.5f * unit);
        titleTextParams.width = unit * 29;
        titleTextParams.height = (int) (6.5f * unit);
        getMovesTextParams.width = unit * 27;
        getMovesTextParams.height = unit * 8;
        getMovesTextParams.topMargin = (int) (9.2f * unit);
        watchVideoParams.width = unit * 14;
        watchVideoParams.height = (int) (8.7f * unit);
        watchVideoParams.bottomMargin = unit * 4;
        // The video button's start margin equals its 4-unit bottom margin. The pay button has the
        // same size and bottom margin but a start margin of one unit.
        watchVideoParams.setMarginStart(watchVideoParams.bottomMargin);
        payLayoutParams.width = watchVideoParams.width;
        payLayoutParams.height = watchVideoParams.height;
        payLayoutParams.bottomMargin = watchVideoParams.bottomMargin;
        payLayoutParams.setMarginStart(unit);

        // When AdManager reports at least one watch, the video button is set to GONE, so it is
        // neither drawn nor touchable.
        if (AdManager.getWatchCount() >= 1) {
            watchVideoButton.setVisibility(Button.GONE);
        }

        titleText.setTypeface(mainFont);

        // Sizes are already scaled by ScreenUtils.getScaledTextSize and applied as DIP, so the system
        // font-scale setting does not enlarge them again.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        getMovesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getMovesTextSize);

        RelativeLayout.LayoutParams coinsLayoutParams = (RelativeLayout.LayoutParams) coinsText.getLayoutParams();
        // The coin counter is sized from the raw screen size rather than the unit: 27% of the
        // width with a 2.5:1 aspect. A 1080 px wide screen gives 291 by 116 px.
        coinsLayoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.27f);
        coinsLayoutParams.height = (int) (coinsLayoutParams.width / 2.5);
        coinsLayoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() / 73.0f);
        coinsLayoutParams.leftMargin = (int) (ScreenUtils.getScreenWidth() / 27.3f);
        // The left padding is 11.84% of the panel width and the right padding is 3.95%. For a 910
        // px panel that is 107 px and 35 px, keeping the number clear of the coin graphic's edges.
        coinsText.setPadding((int) (relLayoutParams.width * 0.1184), 0, (int) (relLayoutParams.width * 0.0395), 0);
        coinsText.setTypeface(mainFont);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coinsTextSize);
        // The balance is read once, at layout time. This class does not set the text anywhere
        // else.
        coinsText.setText(String.valueOf(Wallet.getCoins2()));
    }

    /**
     * Loads images from app assets. The close and coin backgrounds come from shared dialog
     * folders, not the out_of_moves folder.
     */
    private void loadDrawables() {
        String outOfMovesFolder = "graphics/dialogs/out_of_moves" + '/';
        backgroundIcon = AssetsReader.loadDrawable(activity, outOfMovesFolder + "background.png");
        watchVideoIcon = AssetsReader.loadDrawable(activity, outOfMovesFolder + "watch_and_get_3_moves.png");
        payIcon = AssetsReader.loadDrawable(activity, outOfMovesFolder + "pay_250_and_get_5_moves.png");
        closeIcon = AssetsReader.loadDrawable(activity, "graphics/dialogs" + '/' + "yellow_close.png");
        coinsIcon = AssetsReader.loadDrawable(activity, "graphics/dialogs/market" + '/' + "coins_bg.png");
    }

    @Override
    public void onClick(View v) {
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }
        // gameActivity stays null unless the host's runtime class is exactly ClassicGameActivity;
        // a subclass would not match.
        ClassicGameActivity gameActivity = null;
        if (activity.getClass() == ClassicGameActivity.class) {
            gameActivity = (ClassicGameActivity) activity;
        }
        switch (v.getId()) {
            case R.id.closeButton:
                // Close dismisses this dialog first, then asks the host game activity to show a
                // LifeLoosedDialog in its place.
                LifeLoosedDialog lifeLoosedDialog = new LifeLoosedDialog();
                dismiss();
                ((ClassicGameActivity)activity).showDialog(lifeLoosedDialog, "LifeLoosedDialog");
                break;

            case R.id.watchVideoButton:
                EventLogger.logLevelFailedWatchVideo();
                // Connectivity is checked first. With no network a toast is shown and the dialog
                // stays open so another option can be chosen.
                if (!AdManager.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    break;
                }
                boolean adReady;
                adReady = AdManager.isUnityAdsReady();
                // When an ad is ready the dialog is dismissed in either case, but the rewarded ad
                // is started only when the host is a ClassicGameActivity.
                if (adReady) {
                    if (gameActivity != null) {
                        AdManager.showRewardedAd(gameActivity, RewardType.STEPS_FOR_WATCH_VIDEO);
                    }
                    dismiss();
                } else {
                    Toast.makeText(activity, R.string.no_available_video, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.payButton:
                // Because && short-circuits, coins are subtracted only for a RewardProvider host.
                // The reward is granted only after subtractCoins2(250) returns true.
                if (activity instanceof RewardProvider && Wallet.subtractCoins2(250)) {
                    ((RewardProvider) activity).grantReward(RewardType.STEPS_FOR_250_COINS);
                    EventLogger.logLevelFailedPayCoins();
                    dismiss();
                } else {
                    // Not enough coins, or no RewardProvider, opens the market. This path does not
                    // call dismiss().
                    MarketDialog shop = new MarketDialog();
                    shop.show(activity.getFragmentManager(), "MarketDialog");
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        // isButton is true only when the view's class is exactly Button. Other view types skip the
        // bounce animation but can still reach onClick.
        boolean isButton = v.getClass() == Button.class;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isButton) {
                    v.startAnimation(AdManager.createBounceAnimation(activity));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isButton) {
                    v.startAnimation(AdManager.createBounceBackAnimation(activity));
                }
                // getFocusedRect defaults to the view's drawing rect in its own coordinates, the
                // same space as event.getX/getY. Lifting the finger outside the button therefore
                // does not trigger onClick.
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    this.onClick(v);
                }
                break;
        }
        // Returning true consumes the whole gesture, so the view keeps receiving events up to
        // ACTION_UP.
        return true;
    }

    /**
     * The Action callback does nothing in this dialog.
     */
    @Override
    public void perform() { }
}
