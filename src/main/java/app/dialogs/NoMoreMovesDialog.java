/*
 * Builds a full-screen translucent dialog from the dialog_no_more_moves layout, loads its images
 * from assets, and sizes every view in multiples of a block that is a percentage of the screen
 * width. onCreateDialog resolves the host activity, then loads drawables, finds views, wires touch
 * listeners, starts the entry animations and calls adjustLayout last, because adjustLayout needs
 * both the drawables and the views. Touches on the three buttons go through onTouch, which plays
 * press and release animations and passes a release inside the view to onClick. onDismiss calls
 * resetNoMovesDialog on the hosting game activity.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

/**
 * Shown over the game when no moves remain. Close and Continue both call dismiss(); Give Up calls dismiss()
 * and then asks the host to show a LifeLoosedDialog.
 */
public class NoMoreMovesDialog extends DialogFragment implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Cached host activity. onCreateDialog, adjustLayout and onClick each fill it from
     * getActivity() when it is null.
     */
    private Activity activity;
    /**
     * Built in onCreateDialog. If no activity is found there, this field is returned as it stands
     * and may be null.
     */
    private Dialog dialog;

    /**
     * Filled by loadDrawables and applied as view backgrounds in adjustLayout.
     */
    private Drawable backgroundDrawable;
    private Drawable innerBackgroundDrawable;
    private Drawable giveUpDrawable;
    private Drawable continueDrawable;
    private Drawable closeDrawable;

    private TextView titleText;
    private TextView messageText;

    private Button closeButton;
    private Button giveUpButton;
    private Button continueButton;


    /**
     * Because the dialog is not cancelable, Back and outside touches do not close it, so only the
     * buttons can dismiss it.
     */
    public NoMoreMovesDialog() {
        setCancelable(false);
    }


    /**
     * Reads the activity field, so it must run after onCreateDialog has resolved the activity.
     * Each path is the directory joined with a file name, e.g. "graphics/dialogs" plus
     * "/bg_2.png".
     */
    private void loadDrawables() {
        String directory;

        directory = "graphics/dialogs";
        backgroundDrawable = AssetsReader.loadDrawable(activity, directory.concat("/bg_2.png"));
        innerBackgroundDrawable = AssetsReader.loadDrawable(activity, directory.concat("/inner_blue_bg.png"));
        closeDrawable = AssetsReader.loadDrawable(activity, directory.concat("/yellow_close.png"));

        directory = "graphics/dialogs/no_more_moves";
        giveUpDrawable = AssetsReader.loadDrawable(activity, directory.concat("/give_up_blue.png"));
        continueDrawable = AssetsReader.loadDrawable(activity, directory.concat("/continue_blue.png"));
    }

    /**
     * Backgrounds are applied before the activity check, so they are set even when sizing is
     * skipped. All sizes are multiples of blockSize: if percentOfWidth returns 26, the dialog
     * becomes 832 by 780 pixels (26 × 32 by 26 × 30).
     */
    private void adjustLayout() {
        // set background
        dialog.findViewById(R.id.relativeLayout).setBackground(backgroundDrawable);
        messageText.setBackground(innerBackgroundDrawable);
        giveUpButton.setBackground(giveUpDrawable);
        continueButton.setBackground(continueDrawable);
        closeButton.setBackground(closeDrawable);

        // Dialog size, paddings and fonts
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null)
            return;

        WindowManager windowManager = activity.getWindowManager();

        // ScreenUtils is initialised with this window manager before percentOfWidth and
        // getScaledTextSize are called.
        ScreenUtils.init(windowManager);
        int blockSize = ScreenUtils.percentOfWidth(2.427f);
        // Title padding is 0.4 block and message padding twice that. With a block of 26, they are
        // (int) 10.4 = 10 and (int) 20.8 = 20 pixels.
        final float paddingFactor = 0.4f;

        float messageFontSize = ScreenUtils.getScaledTextSize(windowManager, 20);
        float titleFontSize = ScreenUtils.getScaledTextSize(windowManager, 24);

        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");

        // These casts assume the parents in the layout: RelativeLayout for the container, title,
        // message, bottom row and close button, and LinearLayout for the two action buttons. Any
        // other parent throws ClassCastException. The params objects are changed in place.
        RelativeLayout.LayoutParams dialogParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.relativeLayout).getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
        RelativeLayout.LayoutParams bottomLLParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.bottomLinearLayout).getLayoutParams();
        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        LinearLayout.LayoutParams giveUpParams = (LinearLayout.LayoutParams) giveUpButton.getLayoutParams();
        LinearLayout.LayoutParams continueParams = (LinearLayout.LayoutParams) continueButton.getLayoutParams();

        // dialog
        dialogParams.width = blockSize * 32;
        dialogParams.height = blockSize * 30;

        // title
        titleParams.width = blockSize * 25;
        titleParams.height = blockSize * 7;
        int textPadding = (int) (paddingFactor * blockSize);
        titleText.setPadding(textPadding, textPadding, textPadding, textPadding);
        titleText.setTypeface(titleFont);
        // The scaled size from getScaledTextSize is applied in dip units.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        // message
        messageParams.width = blockSize * 26;
        messageParams.height = blockSize * 13;
        int messagePadding = (int) (2 * paddingFactor * blockSize);
        messageText.setPadding(messagePadding, messagePadding, messagePadding, messagePadding);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageFontSize);

        // bottomLLParams
        bottomLLParams.height = blockSize * 10;

        // continue and cancel buttons
        closeButtonParams.height = blockSize * 5;
        closeButtonParams.width = blockSize * 5;
        // Negative top and right margins of 1.5 blocks push the close button past the dialog's
        // top-right corner. A block of 26 gives (int) -39.0 = -39.
        closeButtonParams.topMargin = closeButtonParams.rightMargin = (int) (-1 * 1.5f * blockSize);

        // Each action button is 10.8 blocks wide, 21.6 of the dialog's 32 blocks for both. A block
        // of 26 gives (int) 280.8 = 280 pixels.
        giveUpParams.width = (int) (10.8f * blockSize);
        giveUpParams.height = blockSize * 5;

        continueParams.width = (int) (10.8f * blockSize);
        continueParams.height = blockSize * 5;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Calls getActivity() up to five times and stops as soon as it returns non-null.
        for (int i = 1; activity == null && i <= 5; i++) {
            activity = getActivity();
        }
        // If getActivity() is still null after five tries, setShowsDialog(false) is called and the dialog field is
        // returned without building a new dialog.
        if (activity == null) {
            setShowsDialog(false);
            return dialog;
        }

        // The theme has no title bar and no frame, so the layout's own background drawable forms
        // the visible panel.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_no_more_moves);


        // load drawables
        loadDrawables();

        // find views
        titleText = dialog.findViewById(R.id.titleTextView);
        messageText = dialog.findViewById(R.id.mainTextView);
        closeButton = dialog.findViewById(R.id.closeButton);
        giveUpButton = dialog.findViewById(R.id.giveUpButton);
        continueButton = dialog.findViewById(R.id.continueButton);

        // set listeners
        closeButton.setOnTouchListener(this);
        giveUpButton.setOnTouchListener(this);
        continueButton.setOnTouchListener(this);

        // animations
        dialog.findViewById(R.id.relativeLayout).startAnimation(AdManager.createBounceDialogAnimation(activity));
        AdManager.hideThenRevealView(activity, closeButton, 800L);

        // adjust layout
        adjustLayout();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The cast requires a ClassicGameActivity host. The call is skipped once the fragment has
        // no activity.
        if (getActivity() != null)
            ((ClassicGameActivity) getActivity()).resetNoMovesDialog();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // performClick runs on every touch event, before the action is checked.
        view.performClick();
        // Exact class comparison, so a Button subclass would get no press animations but would
        // still reach onClick.
        final boolean isButton = (view.getClass() == Button.class);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (isButton)
                    view.startAnimation(AdManager.createBounceAnimation(activity));
                break;

            case MotionEvent.ACTION_UP:
                if (isButton)
                    view.startAnimation(AdManager.createBounceBackAnimation(activity));

                // getFocusedRect fills the view's own bounds, the same coordinates as
                // event.getX/getY. A release dragged off the button is then not a click: for a 280
                // × 130 button, a release at (300, 50) falls outside and nothing happens.
                Rect rect = new Rect();
                view.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY()))
                    onClick(view);
                break;


        }
        // Returning true consumes every event, so the listener keeps receiving the gesture through
        // ACTION_UP.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The give-up branch needs the activity for the cast and for showDialog.
        if (activity == null) {
            activity = getActivity();
        }

        switch (view.getId())
        {
            // if the user taps on continue area, or on the X, just close the dialog
            case R.id.closeButton:
            case R.id.continueButton:
                dismiss();
                break;

            case R.id.giveUpButton:
                LifeLoosedDialog loosedDialog = new LifeLoosedDialog();
                // The next dialog is created before dismiss() and shown after it. The cast requires a
                // ClassicGameActivity host.
                dismiss();
                ((ClassicGameActivity) activity).showDialog(loosedDialog, "LifeLoosedDialog");
                break;
        }
    }
}
