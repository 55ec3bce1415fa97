/*
 * Shows the player's lives, a refill timer and either an OK or a refill button, and keeps them
 * current while the dialog is resumed. onCreateDialog() builds the dialog, finds the views and
 * sizes them in layoutViews(). If no activity is found it turns dialog showing off, which makes
 * onResume() and layoutViews() skip their work. While resumed, the dialog is registered with
 * LifeManager as an Action, and perform() redraws the text and buttons, reposting itself to the UI
 * thread when called from another thread. The refill button spends 250 coins through Wallet when
 * no lives are left and otherwise opens MarketDialog.
 */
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
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Action;
import app.shop.MarketDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.LifeManager;
import app.util.ScreenUtils;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;

import java.util.Locale;

/**
 * Shows the lives count and the refill countdown. It is added to LifeManager as a listener in onResume()
 * and removed in onPause().
 */
public class LivesDialog extends DialogFragment implements View.OnClickListener,
		View.OnTouchListener, Action {

	/**
	 * Host activity from onAttach(), with getActivity() as a fallback. onDetach() clears it, which
	 * also makes a queued off-thread perform() do nothing.
	 */
	private Activity activity;
	private Dialog dialog;

	/**
	 * Loaded by loadDrawables(); perform() swaps innerBackground and innerBlueBackground on the
	 * inner panel for full versus not-full lives.
	 */
	private Drawable background;
	private Drawable innerBackground;
	private Drawable innerBlueBackground;
	private Drawable heartIcon;
	private Drawable refillIcon;
	private Drawable okButtonBackground;
	private Drawable closeButtonBackground;

	/**
	 * Found in onCreateDialog(); perform() writes to these views, so it relies on onCreateDialog()
	 * having run.
	 */
	private TextView titleText;
	private TextView livesCountText;
	private TextView timeText;

	private Button closeButton;
	private Button refillButton;
	private Button okButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity)
			activity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with addListener in onResume(), since each onResume() call adds this dialog again.
		LifeManager.removeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Without getShowsDialog(), nothing is registered and no refresh happens.
		if (!getShowsDialog())
			return;

		// LifeManager is initialised with the activity before this dialog is added as a listener.
		// perform() then shows the current state at once instead of waiting for a listener call.
		LifeManager.init(activity);
		LifeManager.addListener(this);
		perform();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Try a few times to obtain the host activity
		int counter = 1;
		while (activity == null && counter <= 5) {
			activity = getActivity();
			counter++;
		}
		// Without an activity no Dialog is created. setShowsDialog(false) is called and the field's current
		// value is returned, which is null unless it was set earlier.
		if (activity == null) {
			setShowsDialog(false);
			return dialog;
		}
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_lives);
		loadDrawables();
		// The bounce animation is started on the lives count text.
		dialog.findViewById(R.id.livesCountTextView).startAnimation(
				AdManager.createBounceDialogAnimation(activity));
		titleText = dialog.findViewById(R.id.titleTextView);
		livesCountText = dialog.findViewById(R.id.livesCountTextView);
		timeText = dialog.findViewById(R.id.timeTextView);
		closeButton = dialog.findViewById(R.id.closeButton);
		refillButton = dialog.findViewById(R.id.refillButton);
		okButton = dialog.findViewById(R.id.okButton);
		closeButton.setOnTouchListener(this);
		refillButton.setOnTouchListener(this);
		okButton.setOnTouchListener(this);
		// Runs after the lookups because it sizes and styles these views.
		layoutViews();
		return dialog;
	}

	@Override
	public void perform() {
		// Views are updated only on the main thread; calls from any other thread take the else
		// branch and repost.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			int lives = LifeManager.getLives();
			livesCountText.setText(String.valueOf(lives));
			int seconds = LifeManager.getRemainingSeconds();
			// For example, 125 remaining seconds give 2 minutes and 5 seconds, shown as 02:05
			// after the time prefix. %02d pads but does not cap, so 6000 seconds print as 100:00.
			int timeMinutes = (seconds / 60);
			int timeSeconds = seconds % 60;
			// All lives available
			if (lives == 5) {
				// A count of exactly 5 is treated as full: the timer text is replaced by the
				// full-lives text and only OK is shown.
				titleText.setText(getString(R.string.life_dialog_title_full_lives_text));
				timeText.setText(getString(R.string.life_dialog_full_lives_text));
				dialog.findViewById(R.id.innerBackgroundRelativeLayout)
						.setBackground(innerBackground);

				refillButton.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
			} else {
				dialog.findViewById(R.id.innerBackgroundRelativeLayout)
						.setBackground(innerBlueBackground);
				// A count of 0 swaps OK for the refill button; any count from 1 to 4 shows OK with
				// the normal title.
				if (lives == 0) {
					titleText
							.setText(getString(R.string.life_dialog_title_empty_lives_text));
					okButton.setVisibility(View.GONE);
					refillButton.setVisibility(View.VISIBLE);
				} else {
					titleText.setText(getString(R.string.life_dialog_title_text));
					refillButton.setVisibility(View.GONE);
					okButton.setVisibility(View.VISIBLE);
				}
				// Locale.US keeps the digits in ASCII whatever the device locale is.
				timeText.setText(String.format(Locale.US, "%s%02d:%02d",
						getString(R.string.life_dialog_time_text), timeMinutes,
						timeSeconds));
			}
		} else {
			// If no activity can be found, this off-thread update is dropped, also when the dialog
			// is detached (onDetach() clears activity) before the posted update runs.
			if (activity == null)
				activity = getActivity();
			if (activity != null)
				activity.runOnUiThread(() -> { if (activity != null) perform(); });
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		view.performClick();
		boolean isButton = view.getClass() == Button.class;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isButton)
				view.startAnimation(AdManager.createBounceAnimation(activity));
			break;
		case MotionEvent.ACTION_UP:
			if (isButton)
				view.startAnimation(AdManager
						.createBounceBackAnimation(activity));
			// Only a release inside the view counts as a click
			Rect rect = new Rect();
			view.getFocusedRect(rect);
			if (rect.contains((int) event.getX(), (int) event.getY()))
				onClick(view);
			break;
		}

		// Every event is consumed, as in the level-failed dialog.
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.closeButton:
		case R.id.okButton:
			dismiss();
			break;
		case R.id.refillButton:
			// The && short-circuits, so coins are taken only when lives are 0. A failed
			// subtraction, or any other count such as 3, falls through to the market branch.
			if (LifeManager.getLives() == 0
					&& Wallet.subtractCoins2(250))
				LifeManager.refillLives(activity);
			else{
				// An IllegalStateException from dismiss() or show() is swallowed, so the press
				// then ends without a market dialog.
				try {
					if (getActivity() != null) {
						dismiss();
						new MarketDialog().show(getActivity().getFragmentManager(),
								"MarketDialog");
					}
				} catch (IllegalStateException ex) {

				}
			}
			break;
		}
	}

	private void layoutViews() {
		// Nothing, not even the backgrounds, is set unless getShowsDialog() holds.
		if (!getShowsDialog())
			return;

		dialog.findViewById(R.id.relativeLayout).setBackground(background);
		dialog.findViewById(R.id.innerBackgroundRelativeLayout).setBackground(
				innerBackground);
		livesCountText.setBackground(heartIcon);
		refillButton.setBackground(refillIcon);
		okButton.setBackground(okButtonBackground);
		closeButton.setBackground(closeButtonBackground);
		if (activity == null)
			activity = getActivity();
		if (activity == null)
			return;
		WindowManager windowManager = activity.getWindowManager();
		ScreenUtils.init(windowManager);
		// With unit 10 the main panel is 350x335, the inner panel is 250x144 with a top margin of
		// 20, the title is 290x65, and the refill and OK buttons are 120x70.
		int unit = ScreenUtils.percentOfWidth(2.427f);
		// Base sizes are scaled by ScreenUtils, and those for the title, count and time are
		// applied below as dip values.
		float timeFontSize = ScreenUtils.getScaledTextSize(windowManager, 16);
		float refillFontSize = ScreenUtils.getScaledTextSize(windowManager, 19);
		float livesCountFontSize = ScreenUtils.getScaledTextSize(windowManager, 28);
		float titleFontSize = ScreenUtils.getScaledTextSize(windowManager, 30);
		// The font is loaded from assets on each layoutViews() call and shared by the three text
		// views.
		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/GRO_BOLD.ttf");
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) dialog
				.findViewById(R.id.relativeLayout).getLayoutParams();
		RelativeLayout.LayoutParams innerLayoutParams = (RelativeLayout.LayoutParams) dialog
				.findViewById(R.id.innerBackgroundRelativeLayout)
				.getLayoutParams();
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText
				.getLayoutParams();
		RelativeLayout.LayoutParams livesCountParams = (RelativeLayout.LayoutParams) livesCountText
				.getLayoutParams();
		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) timeText
				.getLayoutParams();
		RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton
				.getLayoutParams();
		RelativeLayout.LayoutParams refillButtonParams = (RelativeLayout.LayoutParams) refillButton
				.getLayoutParams();
		RelativeLayout.LayoutParams okButtonParams = (RelativeLayout.LayoutParams) okButton
				.getLayoutParams();

		mainLayoutParams.width = 35 * unit;
		mainLayoutParams.height = (int) (33.5f * unit);
		closeButtonParams.width = 5 * unit;
		closeButtonParams.height = 5 * unit;
		closeButtonParams.topMargin = (int) (-1.5f * unit);
		closeButtonParams.rightMargin = (int) (-1.5f * unit);
		titleParams.width = 29 * unit;
		titleParams.height = (int) (6.5f * unit);
		innerLayoutParams.width = 25 * unit;
		innerLayoutParams.height = (int) (14.4f * unit);
		innerLayoutParams.topMargin = 2 * unit;
		livesCountParams.width = 8 * unit;
		livesCountParams.height = 6 * unit;
		livesCountParams.topMargin = (int) (1.5f * unit);
		timeParams.width = 23 * unit;
		refillButtonParams.width = 12 * unit;
		refillButtonParams.height = 7 * unit;
		refillButtonParams.topMargin = (int) (1.5f * unit);
		// OK copies the refill button's width, height and top margin, so both are the same size
		// whichever one perform() shows.
		okButtonParams.width = refillButtonParams.width;
		okButtonParams.height = refillButtonParams.height;
		okButtonParams.topMargin = refillButtonParams.topMargin;
		titleText.setTypeface(font);
		livesCountText.setTypeface(font);
		timeText.setTypeface(font);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
		livesCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				livesCountFontSize);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeFontSize);
	}

	/**
	 * Needs a non-null activity; onCreateDialog() calls it only after one has been found.
	 */
	private void loadDrawables() {
		background = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/bg_2.png");
		innerBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/lives/full_lives_bg.png");
		innerBlueBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/inner_blue_bg.png");
		heartIcon = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/lives/heart.png");
		refillIcon = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/lives/refill_250.png");
		okButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/yellow_ok.png");
		closeButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/yellow_close.png");
	}
}
