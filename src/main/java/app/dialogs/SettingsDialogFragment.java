/*
 * Builds and runs a full-screen settings dialog with music and sound checkboxes, a close button
 * and a GDPR consent reset row. onAttach keeps the Activity. onCreateDialog then inflates the
 * layout, loads the images from assets, wires the listeners, fills the checkboxes from
 * SoundManager, animates the panel, hides the GDPR row when needed and calls applyLayout to skin
 * and size the views. The two buttons send touches to onTouch, which animates them and forwards a
 * release inside the button to onClick. The checkboxes go straight to onClick, which saves the
 * flag, dismisses the dialog or asks for confirmation before resetting consent.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ConsentManager;
import app.util.ScreenUtils;
import app.util.SoundManager;

import com.google.ads.consent.ConsentInformation;
import com.dralavia.crazymonsters.R;

public class SettingsDialogFragment extends DialogFragment implements View.OnClickListener,
                                                           View.OnTouchListener {

    /**
     * Set in onAttach(Context) when the context is an Activity, cleared in onDetach(), and refetched through getActivity()
     * wherever it may be null.
     */
    private Activity activity;

    private Dialog dialog;
    private Button closeButton, gdprResetButton;
    private CheckBox soundsCheckBox, musicCheckBox;
    private Drawable backgroundDrawable, musicDrawable, soundDrawable, gdprDrawable, resetDrawable, closeDrawable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Calls getActivity() at most five times (counter 0 to 4) while no Activity is held.
        int counter = 0;
        while (activity == null && counter++ < 5) {
            activity = getActivity();
        }

        // Without an Activity nothing can be built, so setShowsDialog(false) is called and the dialog field is
        // returned as it stands.
        if (activity == null) {
            setShowsDialog(false);
            return dialog;
        }

        // The views looked up below only exist after setContentView, so the lookups must follow
        // it.
        this.dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.dialog.setContentView(R.layout.dialog_settings);

        // Drawables are loaded here, after the Activity check, because loading needs the Activity
        // and applyLayout reads the drawable fields later in this method.
        loadDrawables();

        this.closeButton = this.dialog.findViewById(R.id.closeButton);
        this.gdprResetButton = this.dialog.findViewById(R.id.gdprResetButton);
        this.musicCheckBox = this.dialog.findViewById(R.id.musicCheckBox);
        this.soundsCheckBox = this.dialog.findViewById(R.id.soundsCheckBox);

        // add close and reset logic
        this.closeButton.setOnTouchListener(this);
        this.gdprResetButton.setOnTouchListener(this);

        this.soundsCheckBox.setOnClickListener(this);
        this.musicCheckBox.setOnClickListener(this);

        // SoundManager is set up with the Activity before its music and sound flags are read to
        // check the boxes.
        SoundManager.init(activity);
        musicCheckBox.setChecked(SoundManager.isMusicOn());
        soundsCheckBox.setChecked(SoundManager.isSoundsOn());

        this.dialog.findViewById(R.id.settingsDialog).startAnimation(AdManager.createBounceDialogAnimation(activity));
        AdManager.hideThenRevealView(activity, this.closeButton, 800L);

        // hide GDPR reset buttons
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());
        // The GDPR row is shown only when isRequestLocationInEeaOrUnknown() returns true.
        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
            dialog.findViewById(R.id.gdprLayout).setVisibility(View.GONE);
        }

        applyLayout();

        return dialog;
    }

    private void applyLayout() {

        // When getShowsDialog() is false the dialog is neither styled nor sized.
        if (!getShowsDialog()) {
            return;
        }

        // apply background
        View settingsLayout = this.dialog.findViewById(R.id.settingsDialog);
        settingsLayout.setBackground(backgroundDrawable);

        View imageView = this.dialog.findViewById(R.id.musicImageView);
        imageView.setBackground(musicDrawable);

        imageView = this.dialog.findViewById(R.id.soundsImageView);
        imageView.setBackground(soundDrawable);

        imageView = this.dialog.findViewById(R.id.gdprImageView);
        imageView.setBackground(gdprDrawable);

        gdprResetButton.setBackground(resetDrawable);

        closeButton.setBackground(closeDrawable);

        // Sizing needs the Activity's WindowManager, so without an Activity only the backgrounds
        // set above are applied.
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }

        // apply size and layout params
        ScreenUtils.init(activity.getWindowManager());
        // Every size below is a multiple of this one unit, so the whole dialog scales with it. For
        // example, with a unit of 20 px the panel is 660 by 700 px and the inner layout 500 by 400
        // px.
        final int screenUnit = ScreenUtils.percentOfWidth(2.427f);

        RelativeLayout.LayoutParams settingsDialogParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.settingsDialog)
                .getLayoutParams();

        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.mainLinearLayout)
                .getLayoutParams();

        LinearLayout.LayoutParams soundsImageParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.soundsImageView)
                .getLayoutParams();
        LinearLayout.LayoutParams musicImageParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.musicImageView)
                .getLayoutParams();
        LinearLayout.LayoutParams gdprImageParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.gdprImageView)
                .getLayoutParams();

        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        LinearLayout.LayoutParams soundsCheckBoxParams = (LinearLayout.LayoutParams) soundsCheckBox.getLayoutParams();
        LinearLayout.LayoutParams musicCheckBoxParams = (LinearLayout.LayoutParams) musicCheckBox.getLayoutParams();

        LinearLayout.LayoutParams gdprResetButtonParams = (LinearLayout.LayoutParams) gdprResetButton.getLayoutParams();

        settingsDialogParams.width = 33 * screenUnit;
        settingsDialogParams.height = 35 * screenUnit;

        mainLayoutParams.width = 25 * screenUnit;
        mainLayoutParams.height = 20 * screenUnit;

        soundsImageParams.height = 4 * screenUnit;
        soundsImageParams.width = 4 * screenUnit;

        musicImageParams.height = 4 * screenUnit;
        musicImageParams.width = 4 * screenUnit;


        gdprImageParams.width = 4 * screenUnit;
        // Copies the sounds icon height, so all three icons are 4 units tall.
        gdprImageParams.height = soundsImageParams.height;

        closeButtonParams.width = 5 * screenUnit;
        closeButtonParams.height = 5 * screenUnit;

        // Negative margins push the close button 1.5 units past the panel's top and right edges.
        // The int cast truncates, so a unit of 20 gives -30 px and a unit of 21 gives -31 px (from
        // -31.5).
        closeButtonParams.topMargin = (int) (-1.5f * screenUnit);
        closeButtonParams.rightMargin = (int) (-1.5f * screenUnit);


        // With a unit of 20 this is (int) 184.0 = 184 px. The music checkbox and the reset button
        // reuse this width so the three rows line up.
        soundsCheckBoxParams.width = (int) (9.2f * screenUnit);
        soundsCheckBoxParams.height = 3 * screenUnit;

        musicCheckBoxParams.width = soundsCheckBoxParams.width;
        musicCheckBoxParams.height = soundsCheckBoxParams.height;


        gdprResetButtonParams.width = soundsCheckBoxParams.width;
        gdprResetButtonParams.height = (int) (4.2f * screenUnit);

    }

    private void loadDrawables() {
        // Each image is read from the assets folder with the attached Activity. The close icon
        // comes from the shared dialogs folder, not the settings subfolder.
        backgroundDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/settings"
                + "/background.png");
        musicDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/settings"
                + "/music.png");
        soundDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/settings"
                + "/sound.png");
        gdprDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/settings"
                + "/gdpr.png");
        resetDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/settings"
                + "/reset.png");
        closeDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs"
                + "/" + "yellow_close.png");

    }

    @Override
    public void onClick(View view) {

        // onClick can run from onTouch or from a checkbox click, so the Activity is fetched again
        // if it was cleared.
        if (activity == null) {
            activity = getActivity();
        }

        switch (view.getId()) {
            case R.id.gdprResetButton:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title);
                // The lambda reads the activity field when the button is pressed, not when the
                // builder is made. Its dialog parameter hides the field of the same name and
                // refers to the confirmation dialog.
                builder.setPositiveButton(R.string.reset, (dialog, id) -> ConsentManager.resetConsent(activity));
                builder.setNegativeButton(R.string.canceleng, (dialog, id) -> {
                    // User cancelled the dialog
                    dialog.dismiss();

                });
                // Create the AlertDialog object and show it
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                break;
            case R.id.soundsCheckBox:
                // Saves the box's new checked state, which the CheckBox has already toggled by the
                // time its click listener runs.
                SoundManager.setSoundsOn(activity, soundsCheckBox.isChecked());
                break;
            case R.id.musicCheckBox:
                SoundManager.setMusicOn(activity, musicCheckBox.isChecked());
                break;
            case R.id.closeButton:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // performClick is called for every touch event, on both DOWN and UP, before the action is
        // handled.
        view.performClick();

        // The class test is exact, so a subclass of Button gets no bounce animation but can still
        // reach onClick on release.
        boolean isButton = (view.getClass() == Button.class);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isButton) {
                    view.startAnimation(AdManager.createBounceAnimation(activity));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isButton) {
                    view.startAnimation(AdManager.createBounceBackAnimation(activity));
                }

                Rect rect = new Rect();
                // getFocusedRect gives the view's bounds in its own coordinates, which match
                // event.getX and getY. A finger released outside the button therefore does not
                // count as a click.
                view.getFocusedRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(view);
                }
                break;
        }
        // Returning true consumes every event, so the button's own touch handling never runs. DOWN
        // only animates, and only UP can trigger onClick.
        return true;
    }

}
