/*
 * Builds a full-screen rate-the-game dialog fragment whose sizes all derive from one dialog width.
 * onCreateDialog finds the host Activity, inflates the layout, loads asset drawables, wires touch
 * listeners, sizes views in applyLayout and then starts a bounce animation. A touch on a button
 * goes through onTouch, which animates it and calls onClick when the finger lifts inside the view.
 * The rate button leads to openPlayStore, which launches the store listing, writes a preference
 * flag and dismisses. The activity field is filled in onAttach or from getActivity() and cleared
 * in onDetach.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

/**
 * Asks the player to rate the game. Rate opens the store page and records that in preferences;
 * close and not-now both call dismiss().
 */
public class RateDialog extends DialogFragment implements View.OnTouchListener, View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private Drawable backgroundIcon, closeIcon, starsIcon, notNowIcon, rateIcon;
    private Button notNowButton, rateButton, closeButton;
    private RelativeLayout rateLayout;

    public RateDialog() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Calls getActivity() again while the field is null and keeps the first non-null result
        // for the layout and store code.
        if (activity == null) {
            for (int i = 1; i <= 5; i++) {
                if (activity == null) {
                    activity = getActivity();
                }
            }
        }
        // Unlike OutOfMovesDialog this does not throw. It calls setShowsDialog(false) and returns the current
        // dialog field.
        if (activity == null) {
            setShowsDialog(false);
            return dialog;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_rate);

        // loadDrawables reads the activity field, which is non-null at this point. It must run
        // before applyLayout assigns the drawables.
        loadDrawables();
        rateLayout = dialog.findViewById(R.id.rateLayout);
        notNowButton = dialog.findViewById(R.id.notNowButton);
        rateButton = dialog.findViewById(R.id.rateButton);
        closeButton = dialog.findViewById(R.id.closeButton);

        closeButton.setOnTouchListener(this);
        notNowButton.setOnTouchListener(this);
        rateButton.setOnTouchListener(this);

        // The views are sized before the bounce animation starts on rateLayout.
        applyLayout();
        rateLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));

        return dialog;
    }

    @SuppressWarnings("deprecation")
    private void applyLayout() {
        // Guards against the path in onCreateDialog that turns dialog display off. On that path
        // the views were never looked up.
        if (!getShowsDialog()) {
            return;
        }

        dialog.findViewById(R.id.rateDialog).setBackground(backgroundIcon);
        dialog.findViewById(R.id.stars).setBackground(starsIcon);
        notNowButton.setBackground(notNowIcon);
        rateButton.setBackground(rateIcon);
        closeButton.setBackground(closeIcon);

        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        ScreenUtils.init(windowManager);
        // The close button is a square 13% of the screen width, pushed a third of its size past
        // the top-right corner. On a 1080 px screen it is 140 px with margins of -46.
        int closeButtonSize = ScreenUtils.percentOfWidth(13.0);

        int rateDialogWidth = ScreenUtils.percentOfWidth(85.0);
        ScreenUtils.percentOfWidth(45.0);

        // Tablets get 80% of the width instead of 85%. The height is always 1.14 times the width,
        // so if percentOfWidth(85.0) gives 918, the height is (int) (918 * 1.14) = 1046.
        if (ScreenUtils.isTablet()) {
            rateDialogWidth = ScreenUtils.percentOfWidth(80.0);
        }
        int rateDialogHeight = (int) (rateDialogWidth * 1.14f);

        RelativeLayout.LayoutParams rateDialogParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.rateDialog).getLayoutParams();
        rateDialogParams.height = rateDialogHeight;
        rateDialogParams.width = rateDialogWidth;

        RelativeLayout.LayoutParams bottomPanelLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.bottomPanelLayout).getLayoutParams();
        // The button panel is one sixth of the dialog width tall, with a bottom margin of one
        // seventeenth of the height. For 918 by 1046 that is 153 px and 61 px.
        bottomPanelLayoutParams.height = rateDialogWidth / 6;
        bottomPanelLayoutParams.bottomMargin = rateDialogHeight / 17;

        LinearLayout.LayoutParams notNowLayoutParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.notNowButton).getLayoutParams();
        notNowLayoutParams.height = bottomPanelLayoutParams.height;
        // Each button is twice as wide as it is tall. For a 918 px dialog that is 306 by 153, with
        // a bottom margin of 918 / 10 = 91. The rate button also gets a left margin of 918 / 15 =
        // 61.
        notNowLayoutParams.width = bottomPanelLayoutParams.height * 2;
        notNowLayoutParams.bottomMargin = rateDialogWidth / 10;

        LinearLayout.LayoutParams rateButtonParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.rateButton).getLayoutParams();
        rateButtonParams.height = notNowLayoutParams.height;
        rateButtonParams.width = notNowLayoutParams.width;
        rateButtonParams.leftMargin = rateDialogWidth / 15;
        rateButtonParams.bottomMargin = notNowLayoutParams.bottomMargin;

        TextView textView = dialog.findViewById(R.id.textView);
        // Set as DIP after getScaledTextSize scaling, so the font-scale setting does not apply again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(activity.getWindowManager(), 30));
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // The title, the body text and the stars each get a top margin of 5% of the dialog height,
        // 52 px for 1046. The body text is limited to 90% of the dialog width.
        textParams.topMargin = (int) (rateDialogHeight *0.05);
        TextView dialogText = dialog.findViewById(R.id.dialogText);
        RelativeLayout.LayoutParams dialogTextParams = (RelativeLayout.LayoutParams) dialogText.getLayoutParams();
        dialogTextParams.topMargin = (int) (rateDialogHeight *0.05);
        dialogTextParams.width = (int) (rateDialogWidth * 0.9);
        dialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(activity.getWindowManager(), 20));

        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeLayoutParams.height = closeButtonSize;
        closeLayoutParams.width = closeButtonSize;
        closeLayoutParams.topMargin = -closeButtonSize/3;
        closeLayoutParams.rightMargin = -closeButtonSize/3;

        RelativeLayout.LayoutParams starsLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.stars).getLayoutParams();
        // The stars are half the dialog width with a 6:1 aspect, so 459 by 76 px for a 918 px
        // dialog.
        starsLayoutParams.width = (int) (rateDialogWidth * 0.5);
        starsLayoutParams.height = starsLayoutParams.width / 6;
        starsLayoutParams.topMargin = (int)(rateDialogHeight * 0.05);
    }

    /**
     * The background and close icons come from the shared dialogs folder. The stars and the two
     * button images come from the rate subfolder.
     */
    private void loadDrawables() {
        String dialogsFolder = "graphics/dialogs" + '/';
        String pathToRateResources = "graphics/dialogs/rate" + '/';
        backgroundIcon = AssetsReader.loadDrawable(activity, dialogsFolder + "bg_1.png");
        starsIcon = AssetsReader.loadDrawable(activity, pathToRateResources + "stars.png");
        notNowIcon = AssetsReader.loadDrawable(activity, pathToRateResources + "not_now.png");
        rateIcon = AssetsReader.loadDrawable(activity, pathToRateResources + "rate.png");
        closeIcon = AssetsReader.loadDrawable(activity, dialogsFolder + "yellow_close.png");
    }

    @Override
    public void onClick(View v) {
        // Only the three button ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.closeButton:
            case R.id.notNowButton:
                dismiss();
                break;
            case R.id.rateButton:
                openPlayStore();
                break;
        }
    }

    private void openPlayStore() {
        if (activity == null) {
            activity = getActivity();
        }
        String appPackageName = activity.getPackageName();
        // The market scheme is handled by an installed store app. If none resolves, startActivity
        // throws ActivityNotFoundException, and the web listing for the same package is opened
        // instead.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Both branches use NO_HISTORY, so the store screen is dropped once left, and
        // MULTIPLE_TASK. API 21 and later pair them with FLAG_ACTIVITY_NEW_DOCUMENT; older
        // versions use CLEAR_WHEN_TASK_RESET.
        if (Build.VERSION.SDK_INT >= 21) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // The rated flag is written after either launch path returns. apply() saves it in the
        // background without blocking the UI thread.
        SharedPreferences prefs = activity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("com.dralavia.crazymonsters.IS_RATE_PREF_KEY", true);
        editor.apply();
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        // isButton is true only when the view's class is exactly Button; it decides whether the
        // press and release animations play.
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
                // The view's focused rect is in its local coordinates, matching event.getX/getY. A
                // release outside the button does not reach onClick.
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(v);
                }
                break;
        }
        // Consuming every event keeps the gesture going to this view through ACTION_UP.
        return true;
    }


}
