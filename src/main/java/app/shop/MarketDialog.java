/*
 * Shows the shop as a full-screen translucent dialog over the current activity and passes item
 * purchases to a BillingManager. onCreateDialog hides the optional parent layout, inflates the
 * view, loads drawables and sizes every view from a width of 92% of the screen. It then creates
 * the BillingManager, which connects to billing straight away. buyItem(index) starts a purchase,
 * and after a reward is granted the manager calls perform(), which dismisses the dialog. Closing
 * or detaching makes the parent layout visible again.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapters.MarketAdapter;
import app.callback.Action;
import app.exception.DialogException;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;

public class MarketDialog extends DialogFragment implements View.OnClickListener, Action, View.OnTouchListener {

    private TextView coinsView, titleView;
    private Button closeButton;
    private ListView listView;
    private RelativeLayout dialogLayout;
    private RelativeLayout parentLayout;
    /**
     * Set in onAttach, filled from getActivity() when still null, and cleared in onDetach.
     */
    private Activity activity;
    private MarketAdapter adapter;
    /**
     * Created at the end of onCreateDialog, so buyItem depends on the dialog having been built.
     */
    private BillingManager billing;
    private Drawable coinsBackground;
    private Drawable closeIcon;

    public MarketDialog() {
        setCancelable(true);
    }

    /**
     * Needs loadImages() to have run first, because it assigns the loaded drawables before
     * anything else. Example with DIALOG_WIDTH 1000: the coins view is 270 by 108 with padding 118
     * and 39, the title is 474 by 158, and the close button is a 108 square with 13 px margins.
     */
    private void applyLayout() {
        coinsView.setBackground(coinsBackground);
        closeButton.setBackground(closeIcon);
        if (activity == null) {
            activity = getActivity();
        }
        // Without an activity there are no window metrics, so layout stops after the backgrounds
        // are set.
        if (activity == null) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        AssetManager assets = activity.getAssets();
        ScreenUtils.init(windowManager);

        final float COINS_TEXT_SIZE_SP = ScreenUtils.getScaledTextSize(windowManager, 14);
        final float TITLE_TEXT_SIZE_SP = ScreenUtils.getScaledTextSize(windowManager, 30);
        Typeface font = Typeface.createFromAsset(assets, "fonts/GRO_BOLD.ttf");

        //dimens
        final int DIALOG_WIDTH = ScreenUtils.percentOfWidth(92.0);

        RelativeLayout.LayoutParams dialogLayoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
        RelativeLayout.LayoutParams coinsViewParams = (RelativeLayout.LayoutParams) coinsView.getLayoutParams();
        RelativeLayout.LayoutParams titleTextViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();


        //apply dimens
        dialogLayoutParams.width = DIALOG_WIDTH;
        // The top margin is half of 5.6% of the screen height.
        dialogLayoutParams.topMargin = ScreenUtils.percentOfHeight(5.6) / 2;

        coinsViewParams.width = (int) (DIALOG_WIDTH * 0.27f);
        coinsViewParams.height = (int) (coinsViewParams.width / 2.5);

        //padding
        coinsView.setPadding((int) (DIALOG_WIDTH * 0.1184), 0, (int) (DIALOG_WIDTH * 0.0395), 0);

        coinsView.setTypeface(font);
        coinsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, COINS_TEXT_SIZE_SP);
        coinsView.setText(String.valueOf(Wallet.getCoins2()));

        titleTextViewParams.width = (int) (DIALOG_WIDTH * 0.474);
        titleTextViewParams.height = (int) (titleTextViewParams.width / 3.0);

        closeButtonParams.rightMargin = titleTextViewParams.bottomMargin = (int) (DIALOG_WIDTH * 0.013);
        titleView.setTypeface(font);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);

        // The close button is square and exactly as tall as the coins view.
        closeButtonParams.height = closeButtonParams.width = coinsViewParams.height;
        closeButtonParams.rightMargin = closeButtonParams.topMargin = (int) (DIALOG_WIDTH * 0.013);

        // A new adapter is built on every layout pass, with this dialog and the computed width.
        adapter = new MarketAdapter(activity, this, DIALOG_WIDTH);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the activity field, so onCreateDialog must resolve it before calling this.
     */
    private void loadImages() {
        coinsBackground = AssetsReader.loadDrawable(activity, "graphics/dialogs/market" + "/coins_bg.png");
        closeIcon = AssetsReader.loadDrawable(activity, "graphics/dialogs" + "/yellow_close.png");
    }

    /**
     * Restores the parent layout hidden in onCreateDialog and drops the activity, so a later
     * attach starts fresh.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(parentLayout != null) {
            parentLayout.setVisibility(View.VISIBLE);
        }
        activity = null;
    }

    /**
     * Called by BillingManager once billing setup succeeds; it does nothing here.
     */
    public void onMarketUpdated() {}

    public void setParentLayout(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Called after a reward is granted. An IllegalStateException from dismiss() is swallowed, so
     * the reward flow finishes even when the dialog cannot be dismissed.
     */
    @Override
    public void perform() {
        try {
            dismiss();
        } catch(IllegalStateException ignore) {}
    }

    /**
     * The index addresses BillingManager's current productIds list, which can be shorter than the
     * full catalogue.
     */
    public void buyItem(int index) {
        billing.purchase(index);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is tried up to five times. If it is still null, a DialogException is
        // thrown instead of building a dialog without a context.
        if (activity == null) {
            for (int i = 1; activity == null && i <= 5; i++) {
                activity = getActivity();
            }
            if (activity == null) {
                throw new DialogException("Activity is null!");
            }
        }
        if(parentLayout != null) {
            parentLayout.setVisibility(View.INVISIBLE);
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_market);
        // Images load before applyLayout, which uses them as backgrounds, and billing starts only
        // after the views are bound and sized.
        loadImages();
        dialogLayout = dialog.findViewById(R.id.dialogLayout);
        coinsView = dialog.findViewById(R.id.coinsTextView);
        titleView = dialog.findViewById(R.id.titleTextView);
        listView = dialog.findViewById(R.id.listView);
        closeButton = dialog.findViewById(R.id.closeButton);
        // Only a touch listener is attached; onTouch turns a release inside the view into onClick.
        closeButton.setOnTouchListener(this);
        applyLayout();
        billing = new BillingManager(this);
        dialogLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            if(parentLayout != null) {
                parentLayout.setVisibility(View.VISIBLE);
            }
            dismiss();
        }
    }

    /**
     * Consumes every event. A press bounces views whose class is exactly Button, and a release
     * plays the reverse animation and runs onClick when the pointer is still inside the view's own
     * rect.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        boolean isButton = v.getClass() == Button.class;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isButton) {
                    v.startAnimation(AdManager.createBounceAnimation(activity));
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isButton) {
                    v.startAnimation(AdManager.createBounceBackAnimation(activity));
                }
                Rect hitRect = new Rect();
                v.getFocusedRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    onClick(v);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Contexts that are not activities leave the field unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
