/*
 * Builds the full-screen level-failed dialog from a layout, asset images and sizes based on screen
 * width, and turns button releases into ExitAction calls on the host activity. onCreateDialog()
 * first needs an activity, then sets the content view, loads the drawables and looks up the
 * buttons. It finally calls layoutViews(), which needs both the drawables and the button fields.
 * Every button sends its touches to onTouch(), which plays the bounce animations and calls
 * onClick() only for a release inside the button. isCancelable(), false from the constructor on,
 * picks both the visible button set in layoutViews() and how close and continue behave in
 * onClick().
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.exception.DialogException;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.LifeManager;
import app.util.ScreenUtils;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.activities.ClassicGameActivity.ExitAction;

/**
 * Level-failed dialog. It shows either the exit and continue buttons or the menu, retry and next
 * buttons, depending on isCancelable(). Presses are forwarded as an ExitAction to ClassicGameActivity.
 */
public class LifeLoosedDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

	public LifeLoosedDialog() {
		super();
		// Unless setCancelable(true) is called later, layoutViews() shows menu, retry and next,
		// and the close button sends EXIT_TO_MAP_ON_LEVEL_FAILED.
		setCancelable(false);
	}

	/**
	 * Host activity, set by onAttach() or by getActivity() as a fallback and cleared by
	 * onDetach(); loadDrawables() and the animation helpers read it.
	 */
	private Activity activity;
	private Dialog dialog;
	private Drawable background;
	/**
	 * Filled by loadDrawables() and applied by layoutViews(), one image per button plus the panel
	 * background.
	 */
	private Drawable menuButtonBackground, retryButtonBackground,
			nextButtonBackground, exitButtonBackground, continueButtonBackground,
			closeButtonBackground;
	
	private Button menuButton, retryButton, nextButton, exitButton, continueButton, closeButton;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof Activity)
			activity = (Activity) context;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference kept by onAttach(Context).
		activity = null;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Try a few times to obtain the host activity
		int counter = 1;
		// Calls getActivity() at most five times and stops as soon as one call returns non-null.
		while (activity == null && counter <= 5) {
			activity = getActivity();
			counter++;
		}
		// No dialog is built without an activity; the exception propagates out of onCreateDialog().
		if(activity == null)
			throw new DialogException("Activity is null!");
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// The content view must be set before the findViewById calls below, or they return
		// nothing.
		dialog.setContentView(R.layout.dialog_life_loosed);
		loadDrawables();

		// These lookups fill the fields that layoutViews() and onClick() use, so they must come
		// before layoutViews().
		menuButton = dialog.findViewById(R.id.menuButton);
		retryButton = dialog.findViewById(R.id.retryButton);
		nextButton = dialog.findViewById(R.id.nextButton);
		exitButton = dialog.findViewById(R.id.exitButton);
		continueButton = dialog.findViewById(R.id.continueButton);
		closeButton = dialog.findViewById(R.id.closeButton);
		
		// Only touch listeners are set here, so onClick() is reached through onTouch() and not
		// through a click listener.
		closeButton.setOnTouchListener(this);
		menuButton.setOnTouchListener(this);
		retryButton.setOnTouchListener(this);
		nextButton.setOnTouchListener(this);
		exitButton.setOnTouchListener(this);
		continueButton.setOnTouchListener(this);

		dialog.findViewById(R.id.relativeLayout).startAnimation(
				AdManager.createBounceDialogAnimation(activity));
		AdManager.hideThenRevealView(activity, closeButton, 800L);
		
		SoundManager.playSound(R.raw.life_loosed, 0);
		// Runs last because it needs both the loaded drawables and the found buttons.
		layoutViews();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// With isCancelable() true, close and continue only call dismiss() and return, so no ExitAction is sent.
		if (isCancelable()
				&& (id == R.id.closeButton || id == R.id.continueButton)) {
			dismiss();
			return;
		}
		if(activity == null){
			activity = getActivity();
		}
		// This compares exact classes, so a subclass of ClassicGameActivity receives no
		// ExitAction.
		if (activity != null && activity.getClass() == ClassicGameActivity.class) {
			ClassicGameActivity classicActivity = (ClassicGameActivity) activity;
			// Every case dismisses the dialog before calling onExitAction(). The continue button
			// has no case, so when the dialog is not cancelable its press does nothing.
			switch (id) {
			case R.id.retryButton:
				System.out.println("Lives__ count = " + LifeManager.getLives());
				// Retry reloads only while more than one life remains: with 2 lives it sends
				// RELOAD_ON_LEVEL_FAILED, with 1 or 0 it sends EXIT_TO_MAP_ON_LEVEL_FAILED.
				if (LifeManager.getLives() > 1) {
					dismiss();
					classicActivity.onExitAction(ExitAction.RELOAD_ON_LEVEL_FAILED);
				} else {
					dismiss();
					classicActivity
							.onExitAction(ExitAction.EXIT_TO_MAP_ON_LEVEL_FAILED);
				}
				break;
			case R.id.menuButton:
				dismiss();
				classicActivity
						.onExitAction(ExitAction.EXIT_TO_MENU_ON_LEVEL_FAILED);
				break;
			case R.id.nextButton:
			// When the dialog is not cancelable, close takes the same exit as next, because the
			// early return above covers only the cancelable state.
			case R.id.closeButton:
				dismiss();
				classicActivity
						.onExitAction(ExitAction.EXIT_TO_MAP_ON_LEVEL_FAILED);
				break;
			case R.id.exitButton:
				dismiss();
				classicActivity
						.onExitAction(ExitAction.EXIT_TO_MAP_ON_LEVEL_FAILED);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// performClick() runs for every touch event the view receives, not only for the release.
		view.performClick();
		// Only views whose class is exactly Button get the bounce animations.
		boolean isButton = view.getClass() == Button.class;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isButton)
				view.startAnimation(AdManager
						.createBounceAnimation(activity));
			break;
		case MotionEvent.ACTION_UP:
			if (isButton)
				view.startAnimation(AdManager
						.createBounceBackAnimation(activity));
			// Only a release inside the view counts as a click
			Rect rect = new Rect();
			// getFocusedRect fills the view's bounds in its own coordinates, which match the
			// view-relative event coordinates checked next.
			view.getFocusedRect(rect);
			if (rect.contains((int) event.getX(), (int) event.getY()))
				onClick(view);
			break;
		}

		// Returning true consumes every event, so the view's own touch handling never runs.
		return true;
	}
	
	/**
	 * Reads each image from the assets through the activity, which onCreateDialog() has already
	 * checked for null.
	 */
	private void loadDrawables() {
		background = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/life_loosed/background.png");
		menuButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/menu_button.png");
		retryButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/retry_button.png");
		nextButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/next_button.png");
		exitButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/life_loosed/exit_blue.png");
		continueButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/life_loosed/cancel_blue.png");
		closeButtonBackground = AssetsReader.loadDrawable(activity,
				"graphics/dialogs/yellow_close.png");
	}
	
	private void layoutViews() {
		dialog.findViewById(R.id.relativeLayout).setBackground(background);
		menuButton.setBackground(menuButtonBackground);
		retryButton.setBackground(retryButtonBackground);
		nextButton.setBackground(nextButtonBackground);
		exitButton.setBackground(exitButtonBackground);
		continueButton.setBackground(continueButtonBackground);
		closeButton.setBackground(closeButtonBackground);
		if(activity == null){
			activity = getActivity();
		}
		if(activity == null){
			return;
		}
		// ScreenUtils is initialised with this window manager before percentOfWidth() is read.
		ScreenUtils.init(activity.getWindowManager());
		// All sizes below are multiples of this unit. With unit 10 the panel is 320x300, the
		// bottom row is 100 tall, and the close button is 50x50 with -15 top and right margins.
		int unit = ScreenUtils.percentOfWidth(2.427f);
		RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) dialog
				.findViewById(R.id.relativeLayout).getLayoutParams();
		RelativeLayout.LayoutParams bottomLinearLayoutParams = (RelativeLayout.LayoutParams) dialog
				.findViewById(R.id.bottomLinearLayout).getLayoutParams();
		RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton
				.getLayoutParams();
		relativeLayoutParams.width = unit * 32;
		relativeLayoutParams.height = unit * 30;
		bottomLinearLayoutParams.height = unit * 10;
		int buttonSize = 5 * unit;
		closeButtonParams.height = buttonSize;
		closeButtonParams.width = buttonSize;
		closeButtonParams.rightMargin = closeButtonParams.topMargin = (int) (-1.5f * unit);

		// Only the chosen set is made visible here; the other buttons keep whatever visibility the
		// layout gives them.
		if (isCancelable()) {
			exitButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams exitButtonParams = (LinearLayout.LayoutParams) exitButton
					.getLayoutParams();
			LinearLayout.LayoutParams continueButtonParams = (LinearLayout.LayoutParams) continueButton
					.getLayoutParams();
			// Wide buttons are 10.8 units by 5, so unit 10 gives 108x50 after truncation from
			// float.
			int wideButtonWidth = (int) (10.8f * unit);
			exitButtonParams.width = wideButtonWidth;
			exitButtonParams.height = buttonSize;
			continueButtonParams.width = wideButtonWidth;
			continueButtonParams.height = buttonSize;
		} else {
			menuButton.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams menuButtonParams = (LinearLayout.LayoutParams) menuButton
					.getLayoutParams();
			LinearLayout.LayoutParams retryButtonParams = (LinearLayout.LayoutParams) retryButton
					.getLayoutParams();
			LinearLayout.LayoutParams nextButtonParams = (LinearLayout.LayoutParams) nextButton
					.getLayoutParams();
			// buttonSize is reused for a 7-unit square, so unit 10 gives 70x70 buttons.
			buttonSize = unit * 7;
			nextButtonParams.width = nextButtonParams.height = buttonSize;
			retryButtonParams.width = retryButtonParams.height = buttonSize;
			menuButtonParams.width = menuButtonParams.height = buttonSize;
		}
	}
}
