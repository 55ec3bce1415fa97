/*
 * Shows a full-screen purchase dialog for one super power or one booster, sized from the screen
 * width, and charges the wallet when the buy button is released over it. onCreateDialog() resolves
 * the activity, inflates the layout, loads the drawables, sizes the views through applyLayout()
 * and then computes the coin balance with perform(). The item must be chosen with
 * setSelectedPower() or setSelectedBooster() before the dialog is created. Button touches play
 * bounce animations and pass a release to onClick(), which buys three units, reports to the
 * callback and the host activity, or opens the market dialog. The coins field is stored
 * XOR-masked, and onClick() unmasks it only while it uses it.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.Action;
import app.callback.Callback;
import app.graphics.CellType;
import app.graphics.Tool;
import app.shop.MarketDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.GameConfig;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

public class BuySuperPowersDialog extends DialogFragment implements View.OnClickListener, Action, View.OnTouchListener
{

	/**
	 * The prices are read once, when the class is initialized, and unboxed to int, so a missing
	 * entry in superPowerPrices would make class loading fail with a NullPointerException;
	 * perform() multiplies them by the matching counts.
	 */
	private static final int sniperCost = GameConfig.superPowerPrices.get(Tool.SNIPER);
	private static final int hammerCost = GameConfig.superPowerPrices.get(Tool.HAMMER);
	private static final int brushCost = GameConfig.superPowerPrices.get(Tool.BRUSH);
	private static final int deathLineCost = GameConfig.superPowerPrices.get(Tool.DEATH_LINE);

	/**
	 * Set in onAttach() and cleared in onDetach(); methods that find it null fetch it again with
	 * getActivity().
	 */
	private Activity activity;

	/**
	 * perform() subtracts the four counts, times their prices, from the wallet balance; coins
	 * holds that result XOR-masked.
	 */
	private int sniperCount = 0, hammerCount = 0, brushCount = 0, deathLineCount = 0, coins;

	/**
	 * selectedPower wins whenever it is non-null; selectedBooster is read only when selectedPower
	 * is null.
	 */
	private CellType selectedBooster;
	private Tool selectedPower;
	/**
	 * Gets true after a successful purchase and false when close is released; it is not called
	 * when coins fall short.
	 */
	private Callback<Boolean> callback;

	private Dialog dialog;
	private RelativeLayout dialogLayout, itemBackground;
	private TextView coinsCountTextView, coinsTextView;
	private Button buyButton, closeButton;

	private Drawable bgDrawable, buyDrawable, closeDrawable, coinsBgDrawable;
	/**
	 * The indices must match the switches in applyLayout(): powers 0..3 are sniper, hammer, brush
	 * and death line; boosters 0..4 are count-down, horizontal, vertical, bomb and killer.
	 */
	private Drawable[] powerDrawables, boosterDrawables;

	public BuySuperPowersDialog()
	{
		// keep this fragment instance across configuration changes
		setCancelable(true);
	}

	/**
	 * Needs the views found in onCreateDialog() and the drawables from loadDrawables(). Either selectedPower or
	 * selectedBooster must be set beforehand, or the price lookup and switch throw on null.
	 */
	private void applyLayout()
	{
		// only when the fragment is added
		if( !getShowsDialog() )
			return;

		// set drawables
		dialogLayout.setBackground(bgDrawable);
		buyButton.setBackground(buyDrawable);
		closeButton.setBackground(closeDrawable);
		coinsTextView.setBackground(coinsBgDrawable);

		// The backgrounds above are set even without an activity, because they were already loaded
		// in onCreateDialog().
		if( activity == null )
		{
			activity = getActivity();
		}
		if( activity == null )
			return;

		// ScreenUtils is initialized with this window before its size helpers are used below.
		AssetManager assets = activity.getAssets();
		WindowManager win = activity.getWindowManager();
		ScreenUtils.init(win);
		float priceTextSize = ScreenUtils.getScaledTextSize(win, 30);
		Typeface font = Typeface.createFromAsset(assets, "fonts/Hey_Elsie.otf");

		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams(), priceParams = (RelativeLayout.LayoutParams) itemBackground.getLayoutParams(), textParams = (RelativeLayout.LayoutParams) coinsCountTextView.getLayoutParams(), buyParams = (RelativeLayout.LayoutParams) buyButton.getLayoutParams(), closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		// The count-down booster image stays in place if the selected enum value has no case in
		// the switches below.
		Drawable itemDrawable = boosterDrawables[0];
		String price;
		if( selectedPower != null )
		{
			 // The price label shows the configured price of the chosen item, not the wallet
			 // balance.
			 price = GameConfig.superPowerPrices.get(selectedPower).toString();
			// pick the drawable for the selected power
			switch( selectedPower )
			{
				case SNIPER:
					itemDrawable = powerDrawables[0];
					break;
				case HAMMER:
					itemDrawable = powerDrawables[1];
					break;
				case BRUSH:
					itemDrawable = powerDrawables[2];
					break;
				case DEATH_LINE:
					itemDrawable = powerDrawables[3];
					break;
			}
		}
		else
		{
			 price = GameConfig.bombPrices.get(selectedBooster).toString();
			// pick the drawable for the selected booster
			switch( selectedBooster )
			{
				case COUNT_DOWN_BOMB:
					itemDrawable = boosterDrawables[0];
					break;
				case HORIZONTAL_BOMB:
					itemDrawable = boosterDrawables[1];
					break;
				case VERTICAL_BOMB:
					itemDrawable = boosterDrawables[2];
					break;
				case BOMB:
					itemDrawable = boosterDrawables[3];
					break;
				case KILLER:
					itemDrawable = boosterDrawables[4];
					break;
			}
		}
		itemBackground.setBackground(itemDrawable);
		coinsCountTextView.setText(price);

		int dialogWidth = ScreenUtils.percentOfWidth(88);
		// Example: if percentOfWidth(88) gives 440 px, the height is 528, the price area is 358 x 299, and
		// the text top margin is 23.
		int dialogHeight = (int) (dialogWidth * 1.2);
		rootParams.width = dialogWidth;
		rootParams.height = dialogHeight;

		// PRICE
		priceParams.width = (int) (dialogWidth * 0.814);
		priceParams.height = (int) (dialogHeight * 0.568);

		// TEXTVIEW
		textParams.width = (int) (dialogWidth * 0.5);
		textParams.height = (int) (dialogHeight * 0.132);
		// The assignment also stores the value in textVMargin, which becomes the buy button's top
		// margin below.
		int textVMargin = textParams.topMargin = (int) (dialogHeight * 0.045);
		// The left padding is 23% of the dialog width, for example 101 px for a 440 px dialog,
		// which moves the price text to the right inside its box.
		coinsCountTextView.setPadding( (int) (dialogWidth * 0.230), (int) (dialogHeight * 0.010), 0, 0);
		coinsCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, priceTextSize);
		coinsCountTextView.setTypeface(font);

		// BUTTON
		buyParams.width = (int) (dialogWidth * 0.333);
		buyParams.height = (int) (dialogHeight * 0.118);
		buyParams.topMargin = textVMargin;
		closeParams.width = closeParams.height = (int) (dialogWidth * .14);

		// The inner assignment gives topMargin and the end margin the same negative value, for
		// example -11 px for a 440 px dialog, because the cast truncates -11.88 toward zero.
		closeParams.setMarginEnd(closeParams.topMargin = (int) (dialogWidth * -.027));

		// ----------------- Set the coins layout ---------------
		Typeface fontBody = Typeface.createFromAsset(this.activity.getAssets(), "fonts/GRO_BOLD.ttf");
		float textSize = ScreenUtils.getScaledTextSize(win, 14);
		RelativeLayout.LayoutParams coinsLayoutParams = (RelativeLayout.LayoutParams) coinsTextView.getLayoutParams();
		// The coins badge is sized from the screen, not the dialog. A 500 px screen width gives a
		// 135 px badge that is 54 px high.
		coinsLayoutParams.width = (int) (ScreenUtils.getScreenWidth() * .27F);
		coinsLayoutParams.height = (int) (coinsLayoutParams.width / 2.5);
		coinsLayoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() / 73F);
		coinsLayoutParams.leftMargin = (int) (ScreenUtils.getScreenWidth() / 27.3F);
		coinsTextView.setPadding( (int) (dialogWidth * .1184), 0, (int) (dialogWidth * .0395), 0);
		coinsTextView.setTypeface(fontBody);
		coinsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// This shows the raw wallet balance, not the masked coins field.
		coinsTextView.setText(String.valueOf(Wallet.getCoins2()));
	}

	/**
	 * Needs a non-null activity; onCreateDialog() calls this only after its null check.
	 */
	private void loadDrawables()
	{
		// screen bg
		bgDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/bg_1.png");
		buyDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/buy_super_powers/buy.png");
		closeDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close.png");
		powerDrawables = AssetsReader.loadDrawables(activity, "graphics/dialogs/buy_super_powers/super_powers");
		boosterDrawables = AssetsReader.loadDrawables(activity, "graphics/dialogs/buy_super_powers/boosters");
		coinsBgDrawable = AssetsReader.loadDrawable(activity, "graphics/dialogs/market/coins_bg.png");
	}

	/**
	 * Lets the host activity refresh after a buy attempt when it implements Action; otherwise
	 * nothing happens.
	 */
	private void notifyActivity()
	{
		if( activity == null )
			activity = getActivity();

		if( activity instanceof Action )
			((Action) activity).perform();
	}

	// detached from the activity
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing the reference stops the detached activity from being held, so the getActivity()
		// fallbacks pick up the next host.
		activity = null;
	}

	// paused
	@Override
	public void onPause()
	{
		super.onPause();
		System.out.println("BuySuperPowersDialog__ onPause()");
	}

	// resumed
	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("BuySuperPowersDialog__ onResume()");

		// Skips all work when onCreateDialog() found no activity and turned off dialog showing.
		if( !getShowsDialog() )
			return;

		perform(); // recompute the available coins

		// register as listener in the classic game activity
		if( activity == null )
			activity = getActivity();
		// The exact class comparison means a subclass of ClassicGameActivity is not registered.
		if( activity != null && activity.getClass() == ClassicGameActivity.class )
		{
			((ClassicGameActivity) activity).setListener(this);
		}
	}

	// attached to a context
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Only Activity contexts are stored; any other context leaves the field unchanged.
		if( context instanceof Activity )
		{
			activity = (Activity) context;
		}
	}

	/**
	 * Recomputes coins as the balance minus the pending counts times their prices, and falls back
	 * to the full balance if that goes negative. Example: a balance of 100 with sniperCount 2 at
	 * cost 30 gives 40; with sniperCount 4 it would be -20, so all counts reset and coins becomes
	 * 100. The result is then masked.
	 */
	@Override
	public void perform()
	{
		coins = Wallet.getCoins2();
		coins -= sniperCount * sniperCost;
		coins -= hammerCount * hammerCost;
		coins -= brushCount * brushCost;
		coins -= deathLineCount * deathLineCost;
		if( coins < 0 )
		{
			sniperCount = 0;
			hammerCount = 0;
			brushCount = 0;
			deathLineCount = 0;
			coins = Wallet.getCoins2();
		}
		// keep the coin count masked while it is not in use
		coins = coins ^ 32902;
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

		// if activity is null return now before bad things happen
		if( activity == null )
		{
			// With showsDialog off, applyLayout() and onResume() return early; the dialog field is
			// returned unchanged, which is null unless an earlier call created one.
			setShowsDialog(false);
			return dialog;
		}
		// set the style of dialog
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// set the dialog layout
		dialog.setContentView(R.layout.dialog_buy_super_powers);

		// The drawables load before applyLayout(), which sets them as backgrounds.
		loadDrawables();

		dialogLayout = dialog.findViewById(R.id.dialogLayout);
		itemBackground = dialog.findViewById(R.id.itemBackground);
		coinsCountTextView = dialog.findViewById(R.id.coinsCountTextView);
		buyButton = dialog.findViewById(R.id.buyButton);
		closeButton = dialog.findViewById(R.id.closeButton);
		coinsTextView = dialog.findViewById(R.id.coinsTextView);

		// Touch listeners drive the buttons, and onTouch() passes a release on to onClick().
		closeButton.setOnTouchListener(this);
		buyButton.setOnTouchListener(this);

		dialogLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));
		AdManager.hideThenRevealView(activity, closeButton, 800);

		// apply layout
		applyLayout();

		// Runs after the layout so coins already holds the masked balance when the first click
		// reaches onClick().
		perform();

		return dialog;
	}

	/**
	 * The XOR with the same constant undoes itself, so the unmask at the start and the re-mask
	 * after the switch must stay paired on every path.
	 */
	@Override
	public void onClick(View v)
	{
		boolean close = true, openMarket;
		// unmask the coin count
		coins = coins ^ 32902;

		switch( v.getId() )
		{
			case R.id.buyButton:
				openMarket = true; // if user does not have enough coins then open the market
				int price;
				if( selectedPower != null )
					price = GameConfig.superPowerPrices.get(selectedPower);
				else
					price = GameConfig.bombPrices.get(selectedBooster);
				// The comparison uses the unmasked result of perform(), so any pending counts have
				// already been taken off the balance.
				if( coins >= price )
				{
					if( selectedPower != null )
					{
						// A successful purchase adds three units and deducts the configured price
						// once.
						Wallet.addSuperPower(selectedPower, 3);
						Wallet.subtractCoins2(GameConfig.superPowerPrices.get(selectedPower));
					}
					else
					{
						Wallet.addBomb(selectedBooster, 3);
						Wallet.subtractCoins2(GameConfig.bombPrices.get(selectedBooster));
					}
					SoundManager.playSound(R.raw.buy, 0);
					openMarket = false; // since you have just bought the super power
					close = true;
					if( callback != null )
						callback.accept(true);
				}
				// The activity is notified whether or not the purchase went through.
				notifyActivity();
				break;
			case R.id.closeButton:
				openMarket = false;
				if( callback != null )
					callback.accept(false);
				close = true;
				break;
			default:
				openMarket = false;
				close = false;
		}

		if( close )
			dismiss();

		// mask the coin count again
		coins = coins ^ 32902;

		// openMarket stays true only when buy was released with coins below the price. The toast
		// then shows, and the market dialog opens if an activity is still available.
		if( openMarket )
		{
			// show toast regarding lack of money
			Toast.makeText(activity, R.string.buy_super_powers_no_coins_toast_text, Toast.LENGTH_SHORT).show();
			if( getActivity() != null )
			{
				dismiss();
				MarketDialog marketDialog = new MarketDialog();
				marketDialog.show(getActivity().getFragmentManager(), "MarketDialog");
			}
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
		boolean isButton = false;
		// getClass() == Button.class leaves Button subclasses without the bounce animations.
		if( v.getClass() == Button.class )
			isButton = true;

		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				if( isButton )
					v.startAnimation(AdManager.createBounceAnimation(activity));
				break;
			case MotionEvent.ACTION_UP:
				if( isButton )
					v.startAnimation(AdManager.createBounceBackAnimation(activity));

				Rect hitRect = new Rect();
				v.getFocusedRect(hitRect);

				if( hitRect.contains((int) event.getX(), (int) event.getY()) )
					onClick(v);
				break;
		}
		return true;
	}

	public void setSelectedPower(Tool selectedPower)
	{
		this.selectedPower = selectedPower;
	}

	/**
	 * Package-private, unlike setSelectedPower(); it must be called before the dialog is created
	 * so that applyLayout() can pick the image and price.
	 */
	void setSelectedBooster(CellType selectedBooster)
	{
		this.selectedBooster = selectedBooster;
	}

	/**
	 * The callback is read in onClick() at button release, so it can be set any time before then.
	 */
	public void setCallback(Callback<Boolean> callback)
	{
		this.callback = callback;
	}

}
