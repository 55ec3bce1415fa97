package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;

import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;
import app.util.Wallet;

/**
 * Dialog showing collected stars, which lets the user spin for a reward
 */
public class StarsDialog extends DialogFragment implements View.OnTouchListener, View.OnClickListener {

    private Button closeButton;
    private Button spinButton;
    private TextView titleView;
    private ImageView starsBankView;

    private Dialog dialog;
    private Activity activity;

    private Drawable backgroundDrawable;
    private Drawable closeDrawable;
    private Drawable fullStarsDrawable;
    private Drawable passiveSpinDrawable;
    private Drawable okDrawable;
    /**
     * Indexed 0 to 4 by star count in applyLayout, so the bank folder must yield at least five
     * images.
     */
    private Drawable[] bankDrawables;

    /**
     * When set, the dialog shows the tutorial text and an OK image, and the spin button only calls
     * dismiss(), whatever the star count.
     */
    private boolean afterTutorial;

    /**
     * Apply layout on the dialog after opening dialog
     */
    private void applyLayout() {
        if (!getShowsDialog()) return;
        dialog.findViewById(R.id.backgroundRelativeLayout).setBackground(backgroundDrawable);
        closeButton.setBackground(closeDrawable);
        // onDetach() clears the field, so it is fetched again here. If that fails, only the background
        // and close images have been applied.
        if (activity == null) activity = getActivity();
        if (activity == null) return;
        WindowManager windowManager = activity.getWindowManager();
        ScreenUtils.init(windowManager);
        int stars = Wallet.getStars();
        // The star bank image depends on the count. Up to 5 stars uses index 0, 6 to 10 uses index
        // 1, 11 to 15 uses index 2, 16 to 19 uses index 3, and 20 or more uses index 4. Negative
        // counts fall into index 0.
        if (afterTutorial) {
            titleView.setText(getString(R.string.stars_dialog_text_after_tutorial));
            spinButton.setBackground(okDrawable);
            starsBankView.setBackground(bankDrawables[0]);
        } else if (stars < 20) {
            if (stars <= 5) {
                starsBankView.setBackground(bankDrawables[0]);
            } else if (stars <= 10) {
                starsBankView.setBackground(bankDrawables[1]);
            } else if (stars <= 15) {
                starsBankView.setBackground(bankDrawables[2]);
            } else {
                starsBankView.setBackground(bankDrawables[3]);
            }
            // For 12 stars this reads "Gain 8" followed by the string resource, which is appended
            // with no separator.
            titleView.setText("Gain " + (20 - stars) + getString(R.string.stars_dialog_text));
            spinButton.setBackground(passiveSpinDrawable);
        } else {
            starsBankView.setBackground(bankDrawables[4]);
            titleView.setText(getString(R.string.stars_dialog_full_stars_text));
            spinButton.setBackground(fullStarsDrawable);
        }
        //get scale, title font and title size
        final int scale = ScreenUtils.percentOfWidth(2.427f);
        float fontSize = ScreenUtils.getScaledTextSize(windowManager, 18);
        //create layout params to each view element
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");
        RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.backgroundRelativeLayout).getLayoutParams();
        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        RelativeLayout.LayoutParams spinButtonLayoutParams = (RelativeLayout.LayoutParams) spinButton.getLayoutParams();
        RelativeLayout.LayoutParams titleTextViewLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams starsBankLayoutParams = (RelativeLayout.LayoutParams) starsBankView.getLayoutParams();
        //set size of background
        backgroundLayoutParams.width = 35 * scale;
        backgroundLayoutParams.height = (int) (32.8f * scale);
        //set size and margins for close button
        closeButtonLayoutParams.width = closeButtonLayoutParams.height = scale * 5;
        // Negative margins push the close button 1.5 units past the top-right corner of its
        // parent.
        closeButtonLayoutParams.topMargin = closeButtonLayoutParams.rightMargin = (int) (-1.5f * scale);
        //set size and margin for middle button
        spinButtonLayoutParams.width = 14 * scale;
        spinButtonLayoutParams.height = (int) (6.5f * scale);
        spinButtonLayoutParams.bottomMargin = 2 * scale;
        //set size of view with title text
        titleTextViewLayoutParams.width = 23 * scale;
        titleTextViewLayoutParams.height = 7 * scale;
        titleTextViewLayoutParams.topMargin = (int) (5.5f * scale);
        //set size of stars bank view
        starsBankLayoutParams.width = (int) (9.8f * scale);
        starsBankLayoutParams.height = 16 * scale;
        //apply font and text size on title
        titleView.setTypeface(typeface);
        // The size is given in dip, so the user's font scale setting does not change it again.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    /**
     * Load all images for layout of dialog
     */
    private void loadImages() {
        String basicFolderPath = "graphics/dialogs/stars";
        backgroundDrawable = AssetsReader.loadDrawable(activity, basicFolderPath + "/background.png");
        String commonDialogImagesFolderPath = "graphics/dialogs";
        okDrawable = AssetsReader.loadDrawable(activity, commonDialogImagesFolderPath + "/yellow_ok.png");
        fullStarsDrawable = AssetsReader.loadDrawable(activity, basicFolderPath + "/spin.png");
        passiveSpinDrawable = AssetsReader.loadDrawable(activity, basicFolderPath + "/spin_passive.png");
        closeDrawable = AssetsReader.loadDrawable(activity, commonDialogImagesFolderPath + "/yellow_close.png");
        bankDrawables = AssetsReader.loadDrawables(activity, basicFolderPath + "/bank");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) this.activity = (Activity)context;
    }

    /**
     * After tutorial flag is set before showing dialog if stars dialog is required to be closed instead of navigating
     * to spin button
     *
     * @param afterTutorial true if tutorial is playing
     */
    public void setAfterTutorial(boolean afterTutorial) {
        this.afterTutorial = afterTutorial;
    }

    /**
     * Create new dialog and apply layout and set all images
     *
     * @param savedInstanceState saved variables when rotation occurred
     * @return Dialog object to show
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Up to five attempts. If onAttach(Context) already set the field, no attempt is made.
        int tries = 1;
        while (activity == null && tries <= 5) { //try to find activity for 5 times
            activity = getActivity();
            tries++;
        }
        // Without an activity nothing is built. setShowsDialog(false) is called and the field is returned as it
        // stands, which is null unless an earlier call built a dialog.
        if (activity == null) {
            setShowsDialog(false);
            return dialog;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_stars);
        // Images must be loaded before applyLayout, which sets them as backgrounds.
        loadImages();
        closeButton = dialog.findViewById(R.id.closeButton);
        spinButton = dialog.findViewById(R.id.spinButton);
        titleView = dialog.findViewById(R.id.titleTextView);
        starsBankView = dialog.findViewById(R.id.starsBankImageView);
        // These are touch listeners, not click listeners: onTouch plays the bounce and calls
        // onClick itself on release.
        closeButton.setOnTouchListener(this);
        spinButton.setOnTouchListener(this);
        applyLayout();
        return dialog;
    }

    /**
     * After click on some button this listener performs click operation
     * If user clicked on close button, or on middle button after tutorial, dialog is dismissed.
     * If user clicked on middle button and collected enough stars, spin dialog will be shown and user will spin on reward.
     *
     * @param view clicked button (view)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinButton:
                if (afterTutorial) { //simply close
                    dismiss();
                } else if (Wallet.getStars() >= 20) { //spin
                    dismiss();
                    SpinDialog spinDialog = new SpinDialog();
                    // The spin dialog gets a free spin; no stars are taken from the Wallet here.
                    spinDialog.enableFreeSpin();
                    spinDialog.show(activity.getFragmentManager(), "SpinDialog");
                }
                break;
            case R.id.closeButton:
                dismiss(); //just close
                break;
        }
    }

    /**
     * After touching some button, animate bounce and on up event perform click
     *
     * @param view  clicked button
     * @param event motion event
     * @return always true, the event is consumed
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.performClick();
        // This is an exact class check, so subclasses of Button get no bounce animation.
        boolean isButton = view.getClass() == Button.class;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //apply bounce animation when button is down
                if (isButton) view.startAnimation(AdManager.createBounceAnimation(activity));
                break;
            case MotionEvent.ACTION_UP: //animate bounce back and if click is in clickable object, click it
                if (isButton) view.startAnimation(AdManager.createBounceBackAnimation(activity));
                Rect rect = new Rect();
                view.getFocusedRect(rect);
                // onClick runs only if the release point lies inside the rect from getFocusedRect,
                // so releasing outside the button does nothing.
                if (rect.contains((int) event.getX(), (int) event.getY())) onClick(view);
                break;
        }
        return true;
    }

}
