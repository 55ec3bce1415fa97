/*
 * Shows a full-screen translucent help dialog with two tabbed lists, boosters and super powers,
 * that two image buttons switch between, plus a close button. onCreateDialog() resolves the host
 * activity, inflates the layout, loads the drawables from assets, looks up the views and wires
 * adapters and listeners. It then calls applyLayout() to size everything and starts the entrance
 * animations. The activity field is set in onAttach(), refilled from getActivity() when null and
 * cleared in onDetach(). The close button is handled by onTouch(), which plays a press animation
 * and passes a release inside the view to onClick(); the tab buttons go straight to onClick().
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.adapters.BoosterListAdapter;
import app.ui.adapters.SuperPowerListAdapter;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

public class HelpDialog extends DialogFragment implements View.OnTouchListener, View.OnClickListener {

    private Activity activity;
    private Dialog dialog;

    /**
     * Decoded once per dialog in loadDrawables(); each tab button has an active and a passive
     * image, and onClick() swaps the pair so that only the selected tab shows its active image.
     */
    private Drawable background;
    private Drawable superPowersBtn;
    private Drawable superPowersBtnPassive;
    private Drawable boostersBtn;
    private Drawable boostersBtnPassive;
    private Drawable closeIcon;

    private Button closeButton;
    private ListView boostersList;
    private ListView superPowersList;
    private ImageButton boostersButton;
    private ImageButton superPowersButton;

    /**
     * Sets the drawables and sizes every view from one screen-based unit. It reads the view
     * fields, so it must run after they are looked up in onCreateDialog().
     */
    private void applyLayout() {
        // getShowsDialog() is false when onCreateDialog() found no activity and turned it off; in
        // that case dialog and the view fields were never set, so the method stops before touching
        // them.
        if (!getShowsDialog()) {
            return;
        }

        dialog.findViewById(R.id.helpDialog).setBackground(background);
        boostersButton.setBackground(boostersBtn);
        // Boosters starts as the selected tab, so super powers gets its passive image, the same
        // pairing onClick() sets when the boosters tab is chosen.
        superPowersButton.setBackground(superPowersBtnPassive);
        closeButton.setBackground(closeIcon);

        if (activity == null) {
            activity = getActivity();
        }

        if (activity == null) {
            return;
        }

        // ScreenUtils is initialised before percentOfWidth(), so the unit is computed from this window.
        ScreenUtils.init(activity.getWindowManager());

        // Every size below is a whole multiple of this one unit, so the panel keeps its
        // proportions on any screen; with scale 26 the panel is 35 × 26 = 910 wide.
        int scale = ScreenUtils.percentOfWidth(2.427f);

        RelativeLayout.LayoutParams helpLayoutParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.helpDialog).getLayoutParams();
        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        LinearLayout.LayoutParams boostersButtonParams = (LinearLayout.LayoutParams) boostersButton.getLayoutParams();
        LinearLayout.LayoutParams superPowersButtonParams = (LinearLayout.LayoutParams) superPowersButton.getLayoutParams();
        RelativeLayout.LayoutParams superPowersListParams = (RelativeLayout.LayoutParams) superPowersList.getLayoutParams();
        RelativeLayout.LayoutParams boostersListParams = (RelativeLayout.LayoutParams) boostersList.getLayoutParams();

        helpLayoutParams.width = 35 * scale;
        // 44.5f * scale is computed in float and truncated by the cast: with scale 26 the height
        // is 1157.
        helpLayoutParams.height = (int) (44.5f * scale);

        closeButtonParams.width = (closeButtonParams.height = 5 * scale);
        // Negative margins move the close button outward by 2 units from the top and right edges
        // it is aligned to.
        closeButtonParams.topMargin = (closeButtonParams.rightMargin = -2 * scale);

        boostersButtonParams.width = (superPowersButtonParams.width = 13 * scale);
        boostersButtonParams.height = (superPowersButtonParams.height = (int) (3.4f * scale));

        boostersListParams.width = (superPowersListParams.width = 30 * scale);
        boostersListParams.height = 40 * scale;
        // The super powers list takes the panel width, 35 units, as its height, 5 units more than
        // the boosters list.
        superPowersListParams.height = helpLayoutParams.width;
    }

    /**
     * Each image is read through AssetsReader with activity as the context, so this must run after
     * activity is resolved, as onCreateDialog() does.
     */
    private void loadDrawables() {
        background = AssetsReader.loadDrawable(activity, "graphics/dialogs/help/background.png");
        superPowersBtn = AssetsReader.loadDrawable(activity, "graphics/dialogs/help/super_powers_btn.png");
        superPowersBtnPassive = AssetsReader.loadDrawable(activity, "graphics/dialogs/help/super_powers_btn_passive.png");
        boostersBtn = AssetsReader.loadDrawable(activity, "graphics/dialogs/help/boosters_btn.png");
        boostersBtnPassive = AssetsReader.loadDrawable(activity, "graphics/dialogs/help/boosters_btn_passive.png");
        closeIcon = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close.png");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After this, methods that need the activity fall back to getActivity().
        activity = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Tries getActivity() at most five times and stops at the first non-null result; if
        // onAttach() already set activity, the loop body never runs.
        for (int i = 1; activity == null && i <= 5; i++) {
            activity = getActivity();
        }

        if (activity == null) {
            // Without an activity no dialog is built; turning off getShowsDialog() makes
            // applyLayout() return early, and dialog is returned as it stands.
            setShowsDialog(false);
            return dialog;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_help);

        loadDrawables();

        closeButton = dialog.findViewById(R.id.closeButton);
        boostersButton = dialog.findViewById(R.id.boostersImageButton);
        superPowersButton = dialog.findViewById(R.id.superPowersImageButton);

        boostersList = dialog.findViewById(R.id.boostersListView);
        superPowersList = dialog.findViewById(R.id.superPowersListView);

        // Kept in a local so the item-click lambda below can reach toggleExpanded().
        BoosterListAdapter blAdapter = new BoosterListAdapter(activity);

        boostersList.setAdapter(blAdapter);
        superPowersList.setAdapter(new SuperPowerListAdapter(activity));

        // Tapping a booster row flips that row's expanded state in the adapter, and
        // notifyDataSetChanged() makes the list rebuild its rows to show it.
        boostersList.setOnItemClickListener((parent, view, position, id) -> {
            blAdapter.toggleExpanded(position);
            blAdapter.notifyDataSetChanged();
        });

        // Only the close button uses the touch handler with its press animation; the two tab
        // buttons take plain clicks.
        closeButton.setOnTouchListener(this);
        boostersButton.setOnClickListener(this);
        superPowersButton.setOnClickListener(this);

        applyLayout();

        dialog.findViewById(R.id.helpDialog).startAnimation(AdManager.createBounceDialogAnimation(activity));

        // Each button gets a larger delay argument, 800, 1000, then 1200, so the two tabs and then
        // the close button follow one another.
        AdManager.hideThenRevealView(activity, boostersButton, 800);
        AdManager.hideThenRevealView(activity, superPowersButton, 1000);
        AdManager.hideThenRevealView(activity, closeButton, 1200);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Closing dismisses; each tab button shows its own list, hides the other and swaps both
        // button images.
        switch (v.getId()) {
            case R.id.closeButton:
                dismiss();
                break;

            case R.id.boostersImageButton:
                superPowersButton.setBackground(superPowersBtnPassive);
                boostersButton.setBackground(boostersBtn);
                superPowersList.setVisibility(View.GONE);
                boostersList.setVisibility(View.VISIBLE);
                break;

            case R.id.superPowersImageButton:
                superPowersButton.setBackground(superPowersBtn);
                boostersButton.setBackground(boostersBtnPassive);
                boostersList.setVisibility(View.GONE);
                superPowersList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // performClick() runs on every touch event and fires only a click listener, which the
        // close button does not have, so onClick() is reached through the release check below.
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
                // getFocusedRect() gives, by default, the view's drawing bounds in its own
                // coordinates, the same space as event.getX() and getY(), so a release outside the
                // button does not count as a click.
                view.getFocusedRect(rect);

                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(view);
                }
                break;
        }

        // Returning true consumes each event, so the view keeps receiving the gesture up to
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
