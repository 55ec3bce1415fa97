/*
 * Shows a full-screen dialog that offers a free spin, sized from the screen width, with a get
 * button and a close button. onCreateDialog() resolves the activity, inflates the layout, loads
 * the drawables and then sizes the views in applyLayout(). Button touches animate the button and
 * pass a release inside it to onClick(). Get opens a SpinDialog with its free spin enabled and
 * dismisses this dialog; close only dismisses. The activity reference is set in onAttach(),
 * cleared in onDetach() and fetched again with getActivity() wherever it is found null.
 */
package app.dialogs;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

public class FreeSpinDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener
{
	private Activity activity;
	private Dialog dialog;
	private RelativeLayout dialogLayout;
	private Button closeButton, getButton;
	private TextView titleTextView, bodyTextView;
	private Drawable bgDrawable, textBgDrawable, getButtonDrawable, closeDrawable;

	{
		// keep this fragment instance across configuration changes
		setCancelable(true);
	}

	/**
	 * Needs the views from onCreateDialog() and the drawables from loadDrawables().
	 */
	private void applyLayout()
	{
		// only when the fragment is added
		if( !getShowsDialog() )
			return;

		// Backgrounds are assigned before the activity check because the drawables already exist
		// by this point.
		dialogLayout.setBackground(bgDrawable);
		bodyTextView.setBackground(textBgDrawable);
		getButton.setBackground(getButtonDrawable);
		closeButton.setBackground(closeDrawable);

		if( activity == null )
			activity = getActivity();
		if( activity == null )
			return;

		WindowManager wm = activity.getWindowManager();
		AssetManager am = activity.getAssets();
		ScreenUtils.init(wm);

		float bodyTextSize = ScreenUtils.getScaledTextSize(wm, 18), titleTextSize = ScreenUtils.getScaledTextSize(wm, 22);
		Typeface customFont = Typeface.createFromAsset(am, "fonts/GRO_BOLD.ttf");

		int dialogWidth = ScreenUtils.percentOfWidth(82.5);
		int dialogHeight = (int) (dialogWidth * 1.142); // ratio of width:height

		// The title and body only need width and height, so plain ViewGroup params are enough;
		// close and get need RelativeLayout params for their margins.
		ViewGroup.LayoutParams layparam = dialogLayout.getLayoutParams();
		RelativeLayout.LayoutParams closeLayParam = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		RelativeLayout.LayoutParams getButtonLayParam = (RelativeLayout.LayoutParams) getButton.getLayoutParams();
		ViewGroup.LayoutParams titleLayoutParam = titleTextView.getLayoutParams();
		ViewGroup.LayoutParams bodyLayoutParam = bodyTextView.getLayoutParams();

		layparam.width = dialogWidth;
		layparam.height = dialogHeight;

		// For a 400 px wide dialog, which is 456 px high, the close button is 58 px square with
		// -17 px margins, and the get button is 117 x 65 with a 28 px bottom margin.
		closeLayParam.height = closeLayParam.width = (int) (dialogWidth * .147);
		// Top and right margins get the same negative value.
		closeLayParam.topMargin = closeLayParam.rightMargin = (int) (dialogWidth * -.044);

		getButtonLayParam.width = (int) (dialogWidth * .294);
		// The button height comes from its width, so it keeps a 1.786:1 shape on every screen.
		getButtonLayParam.height = (int) (getButtonLayParam.width / 1.786);
		getButtonLayParam.bottomMargin = (int) (dialogHeight * .0619);

		titleLayoutParam.height = (int) (dialogHeight * .18);
		titleTextView.setTypeface(customFont);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);

		// For a 400 x 456 dialog, the body is 294 x 224 with 14 px side padding and an 11 px top
		// padding.
		bodyLayoutParam.width = (int) (dialogWidth * .735);
		bodyLayoutParam.height = (int) (dialogHeight * .492);
		int pad = (int) (dialogWidth * .035);
		bodyTextView.setPadding(pad, (int) (dialogHeight * .026), pad, 0);
		bodyTextView.setTypeface(customFont);
		bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
	}

	/**
	 * Needs a non-null activity; onCreateDialog() calls this only after its null check.
	 */
	private void loadDrawables()
	{
		// load drawables
		bgDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/bg_1.png");
		textBgDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/free_spin/text_bg.png");
		getButtonDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/get.png");
		closeDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close.png");
	}

	// detached from the activity
	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	// attached to a context
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Only Activity contexts are stored; any other context leaves the field unchanged.
		if( context instanceof Activity )
			activity = (Activity) context;
	}

	// creates the dialog
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		// Retries getActivity() up to five times before giving up.
		for( int i = 1; activity == null && i <= 5; ++i )
			activity = getActivity();

		if( activity == null )
		{
			// With showsDialog off, applyLayout() returns early; the dialog field is returned
			// unchanged, which is null unless an earlier call created one.
			setShowsDialog(false);
			return dialog;
		}

		// set the style of dialog
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_free_spin);

		// load drawables
		loadDrawables();

		dialogLayout = dialog.findViewById(R.id.dialogLayout);
		closeButton = dialog.findViewById(R.id.closeButton);
		getButton = dialog.findViewById(R.id.getButton);
		titleTextView = dialog.findViewById(R.id.titleTextView);
		// The body text view has the layout id textView.
		bodyTextView = dialog.findViewById(R.id.textView);

		closeButton.setOnTouchListener(this);
		getButton.setOnTouchListener(this);

		dialogLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));
		AdManager.hideThenRevealView(activity, closeButton, 800);

		// Must follow the findViewById calls and loadDrawables(), since applyLayout() uses both
		// the views and the drawables.
		applyLayout();

		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		// Returns early without an activity, because the get branch needs its fragment manager.
		if( activity == null )
			activity = getActivity();
		if( activity == null )
			return;

		switch( v.getId() )
		{
			case R.id.closeButton:
				dismiss();
				break;
			case R.id.getButton:
				SpinDialog spinDialogFrag = new SpinDialog();
				// The free-spin setting is applied before show(), so it is in place when the new
				// fragment is added.
				spinDialogFrag.enableFreeSpin();
				// The spin dialog is shown before this one is dismissed.
				spinDialogFrag.show(activity.getFragmentManager(), "SpinDialog");
				dismiss();
				break;
		}
	}

	/**
	 * Uses every touch on the two buttons, since it returns true. onClick() runs only when the
	 * release point lies inside the view's focused rect, so dragging off the button before lifting
	 * does nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		v.performClick();
		boolean isScaling = false;
		// The exact class comparison leaves Button subclasses without the bounce animations.
		if( v.getClass() == Button.class )
			isScaling = true;

		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				if( isScaling )
					v.startAnimation(AdManager.createBounceAnimation(activity));

				break;
			case MotionEvent.ACTION_UP:
				if( isScaling )
					v.startAnimation(AdManager.createBounceBackAnimation(activity));

				// The event coordinates are relative to the view, which matches this rect's frame
				// for the hit test.
				Rect hitRect = new Rect();
				v.getFocusedRect(hitRect);

				if( hitRect.contains((int) event.getX(), (int) event.getY()) )
					onClick(v);
				break;
		}
		return true;
	}

}
