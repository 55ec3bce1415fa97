/*
 * Shows the screen that appears before a map level starts: a banner and description for the
 * level's goal type, a row of four booster slots, and start and close buttons. The caller passes
 * in the level, door position, map view and preview bitmaps before the dialog is created.
 * onCreateDialog inflates the layout, loads drawables, binds views, fills content and then sizes
 * everything. Touches go through onTouch, which forwards a release inside the view to onClick.
 * Tapping a slot toggles that booster in the selection, or opens a purchase dialog if none are
 * owned. Start spends the selected boosters, queues a MapDoorAnimation and dismisses.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.animation.AnimationPool;
import app.animation.MapDoorAnimation;
import app.callback.Action;
import app.exception.DialogException;
import app.graphics.CellType;
import game.model.goal.GoalType;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.EventLogger;
import app.util.GameConfig;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelPreStartDialog extends DialogFragment implements Action, View.OnClickListener, View.OnTouchListener {

	/**
	 * Indexed like the slot arrays and GameConfig.bombOrder; playBoosterAnimation takes the entry
	 * for the tapped slot.
	 */
	private static final int[] boosterAnimationIds = new int[] {
		R.drawable.animation_bomb_booster_selected,
		R.drawable.animation_horizontal_booster_selected,
		R.drawable.animation_vertical_booster_selected,
		R.drawable.animation_bomb_booster_selected
	};
	/**
	 * Set through setLevel. It decides whether the booster panel is shown and is passed to the
	 * event log and the door animation.
	 */
	private int levelNumber;
	private MapView mapView;
	/**
	 * Stored by setDoorPosition and handed unchanged to MapDoorAnimation when Start is pressed.
	 */
	private int doorX;
	private int doorY;
	private Bitmap[] previewBitmaps;
	/**
	 * Cached host activity, set in onAttach and cleared in onDetach; methods that may run while
	 * detached fetch it again with getActivity.
	 */
	private Activity activity;
	private Drawable boostersPanelBackground;
	private Drawable startButtonBackground;
	private Drawable closeButtonBackground;
	/**
	 * These three arrays come from asset folders and are indexed by slot: normal when owned,
	 * selected, and buy when none are owned. Entry i must belong to the same booster as slot i.
	 */
	private Drawable[] boosterBackgrounds;
	private Drawable[] selectedBoosterBackgrounds;
	private Drawable[] buyBoosterBackgrounds;
	private RelativeLayout dialogLayout;
	private ImageView levelTypeBackground;
	private LinearLayout boostersLayout;
	private TextView levelDescriptionView;
	private Button startButton;
	private Button closeButton;
	private GoalType levelType;
	/**
	 * Holds each chosen booster at most once, because onClick removes a booster it already holds
	 * and adds one it doesn't. The wallet is charged only when Start is pressed.
	 */
	private List<CellType> selectedBoosters = new ArrayList<CellType>(GameConfig.bombOrder.length);
	/**
	 * Sized from bombOrder, while onCreateDialog fills indices 0 to 3 from fixed layout ids.
	 */
	private RelativeLayout[] boosterImageLayouts = new RelativeLayout[GameConfig.bombOrder.length];
	private RelativeLayout[] boosterAnimationLayouts = new RelativeLayout[boosterImageLayouts.length];
	private TextView[] boosterCountViews = new TextView[boosterImageLayouts.length];

	public LevelPreStartDialog() {
		setCancelable(true);
	}
	
	/**
	 * The background resource is set again and then stopped before being started.
	 * AnimationDrawable.start does nothing while the animation is running, so stopping first makes
	 * a repeated selection replay from the first frame.
	 */
	private void playBoosterAnimation(int index) {
		int animationId = boosterAnimationIds[index];
		boosterAnimationLayouts[index].setBackgroundResource(animationId);
		AnimationDrawable animationDrawable = (AnimationDrawable) boosterAnimationLayouts[index].getBackground();
		animationDrawable.stop();
		animationDrawable.start();
	}
	
	/**
	 * Every size is a multiple of one unit. For example, if percentOfWidth returns 26, the dialog
	 * is 39 × 26 = 1014 px wide and 45.5 × 26 = 1183 px tall. If no activity is available, the
	 * method returns early and the sizes from the XML layout stay in place.
	 */
	private void applyLayoutSizes() {
		if (activity == null)
			activity = getActivity();
		if (activity == null)
			return;
		
		WindowManager winManager = activity.getWindowManager();
		ScreenUtils.init(winManager);
		// base unit all dialog sizes are multiples of
		int scale = ScreenUtils.percentOfWidth(2.427f);
		float boosterCountTextSize = ScreenUtils.getScaledTextSize(winManager, 14);
		float dialogTextSize = ScreenUtils.getScaledTextSize(winManager, 24);
		Typeface levelDescriptionFont = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");
		
		ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
		RelativeLayout.LayoutParams boostersParams = (RelativeLayout.LayoutParams) boostersLayout.getLayoutParams();
		RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) levelDescriptionView.getLayoutParams();
		RelativeLayout.LayoutParams startButtonParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
		RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		
		for (int i = 0; i < boosterImageLayouts.length; i++) {
			ViewGroup.LayoutParams imageParams = boosterImageLayouts[i].getLayoutParams();
			ViewGroup.LayoutParams animationParams = boosterAnimationLayouts[i].getLayoutParams();
			RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) boosterCountViews[i].getLayoutParams();
			// The animation overlay is 6 units against the image's 5.6, so it slightly overhangs
			// the slot picture.
			imageParams.width = imageParams.height = (int) (scale * 5.6);
			animationParams.width = animationParams.height = scale * 6;
			countParams.width = countParams.height = (int) (scale * 2.3);
			countParams.topMargin = (int) (scale * 0.5);
			boosterCountViews[i].setTypeface(levelDescriptionFont);
			boosterCountViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, boosterCountTextSize);
		}
		layoutParams.width = scale * 39;
		layoutParams.height = (int) (scale * 45.5);
		
		RelativeLayout.LayoutParams levelTypeParams = (RelativeLayout.LayoutParams) levelTypeBackground.getLayoutParams();
		levelTypeParams.width = layoutParams.width;
		// Keeps the banner at a width-to-height ratio of 1.68. A 1014 px width gives a height of
		// 603 px.
		levelTypeParams.height = (int) (levelTypeParams.width / 1.68f);
		boostersParams.width = scale * 30;
		boostersParams.height = scale * 7;
		boostersParams.bottomMargin = scale;
		descriptionParams.width = scale * 32;
		descriptionParams.height = scale * 10;
		levelDescriptionView.setTypeface(levelDescriptionFont);
		levelDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialogTextSize);
		startButtonParams.width = scale * 10;
		startButtonParams.height = scale * 5;
		startButtonParams.bottomMargin = (int) (scale * 1.5);
		
		// This reads the panel visibility set by bindLevelContent, so it must run after that
		// method. With no booster row, the start button grows to the panel's height and the
		// margins widen to fill the space.
		if (boostersLayout.getVisibility() == View.GONE) {
			startButtonParams.width = scale * 14;
			startButtonParams.height = boostersParams.height;
			startButtonParams.bottomMargin = (int) (scale * 2.1);
			descriptionParams.bottomMargin = scale * 2;
		}
		
		// The close button is a square of 5 units, inset one unit from the top and right edges.
		closeButtonParams.height = closeButtonParams.width = scale * 5;
		closeButtonParams.rightMargin = scale;
		closeButtonParams.topMargin = scale;	
	}
	
	private void loadDrawables() {
		boostersPanelBackground = AssetsReader.loadDrawable(activity, "graphics/dialogs/level_pre_start" +
			                                                          "/boosters_panel_bg.png");
		startButtonBackground = AssetsReader.loadDrawable(activity, "graphics/dialogs" + "/start.png");
		closeButtonBackground = AssetsReader.loadDrawable(activity, "graphics/dialogs" + "/yellow_close.png");
		boosterBackgrounds = AssetsReader.loadDrawables(activity, "graphics/dialogs/level_pre_start" +
				                                                  "/boosters");
		selectedBoosterBackgrounds = AssetsReader.loadDrawables(activity, "graphics/dialogs/level_pre_start" +
		                                                                  "/selected_boosters");
		buyBoosterBackgrounds = AssetsReader.loadDrawables(activity, "graphics/dialogs/level_pre_start" +
		                                                             "/buy_boosters");
	}

	/**
	 * Chooses the banner asset and description string for the goal type. Types without a case keep
	 * the collect defaults, and COLLECT_RANDOM changes only the banner. ICE replaces the close
	 * drawable that loadDrawables loaded, so loadDrawables must run first. CLEAR_BOARD hides the
	 * booster panel.
	 */
	private void bindLevelContent() {
		String backgroundAssetName = "/backgrounds/collect_level.png";
		int levelDescriptionStringId = R.string.collect_level_description;
		
		switch (levelType) {
		default:
			break;
		case COLLECT_RANDOM:
			backgroundAssetName = "/backgrounds/collect_random_level.png";
			break;
		case ICE:
			levelDescriptionStringId = R.string.ice_level_description;
			closeButtonBackground = AssetsReader.loadDrawable(activity, "graphics/dialogs/yellow_close_ice.png");
			backgroundAssetName = "/backgrounds/ice_level.png";
			break;
		case ESCAPE:
			levelDescriptionStringId = R.string.escape_level_description;
			backgroundAssetName = "/backgrounds/escape_level.png";
			break;
		case GIANT_MONSTER:
			levelDescriptionStringId = R.string.big_level_description;
			backgroundAssetName = "/backgrounds/big_monster_level.png";
			break;
		case CLEAR_BOARD:
			levelDescriptionStringId = R.string.clear_board_level_description;
			boostersLayout.setVisibility(View.GONE);
			backgroundAssetName = "/backgrounds/clear_board_level.png";
			break;
		case TIME:
			levelDescriptionStringId = R.string.time_level_description;
			backgroundAssetName = "/backgrounds/time_level.png";
			break;
		case STONE:
			levelDescriptionStringId = R.string.stone_level_description;
			backgroundAssetName = "/backgrounds/stone_level.png";
			break;
		case COMBO:
			levelDescriptionStringId = R.string.combo_level_description;
			backgroundAssetName = "/backgrounds/combo_level.png";
			break;
		case CHAIN:
			levelDescriptionStringId = R.string.chain_level_description;
			backgroundAssetName = "/backgrounds/chain_level.png";
			break;
		case ICE_BLOCK:
			levelDescriptionStringId = R.string.strong_ice_level_description;
			backgroundAssetName = "/backgrounds/strong_ice.png";
			break;
		}

		levelDescriptionView.setText(activity.getString(levelDescriptionStringId));
		levelTypeBackground.setBackground(AssetsReader.loadDrawable(activity, "graphics/dialogs/level_pre_start" +
				                                                              backgroundAssetName));
		dialogLayout.setBackground(AssetsReader.loadDrawable(activity, "graphics/dialogs/level_pre_start" + 
                                                                       "/backgrounds/prestart_dialog_bg.png"));
		boostersLayout.setBackground(boostersPanelBackground);
		startButton.setBackground(startButtonBackground);
		closeButton.setBackground(closeButtonBackground);
		
		// boosters are not offered on early levels and on the listed levels
		if (levelNumber <= 16 || Arrays.binarySearch(GameConfig.levelThresholds, levelNumber) >= 0)
			boostersLayout.setVisibility(View.GONE);
		
		// A slot with a positive wallet count shows the count on the normal background. A slot
		// with none shows no text on the buy background. onClick uses the same test when choosing
		// between selecting and buying.
		for (int i = 0; i < boosterImageLayouts.length; i++) {
			int count = Wallet.getBombCount(GameConfig.bombOrder[i]);
			if (count > 0) {
				boosterCountViews[i].setText(String.valueOf(count));
				boosterImageLayouts[i].setBackground(boosterBackgrounds[i]);
			} else {
				boosterCountViews[i].setText("");
				boosterImageLayouts[i].setBackground(buyBoosterBackgrounds[i]);
			}
		}
	}
	
	/**
	 * Each slot gets its own Animation because the offsets differ: slot i starts i × 100 ms after
	 * the first, so slot 3 begins 300 ms in.
	 */
	private void startBoosterEntryAnimations() {
		for (int i = 0; i < boosterImageLayouts.length; i++) {
			Animation scaleAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_anim);
			scaleAnim.setStartOffset(i * 100);
			boosterImageLayouts[i].startAnimation(scaleAnim);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference means a detached fragment holds no activity; later code fetches
		// it again through getActivity.
		activity = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs every time the dialog starts, after onCreateDialog has bound the slot views the
		// animations use.
		startBoosterEntryAnimations();
	}

	/**
	 * Must be called before the dialog is created, because bindLevelContent switches on levelType,
	 * and a switch on a null enum throws a NullPointerException.
	 */
	public void setLevel(GoalType levelType, int levelNumber) {
		this.levelType = levelType;
		this.levelNumber = levelNumber;
	}

	public void setDoorPosition(int doorX, int doorY) {
		this.doorX = doorX;
		this.doorY = doorY;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog built by the superclass is discarded and replaced with a full-screen
		// translucent Dialog.
		super.onCreateDialog(savedInstanceState);
		EventLogger.init(getContext());
		
		for (int i = 1; activity == null && i <= 5; i++)
			activity = getActivity();
		if (activity == null)
			throw new DialogException("Activity is null!");

		// The order of steps matters. setContentView comes before the findViewById calls;
		// loadDrawables comes before bindLevelContent, which assigns those drawables;
		// bindLevelContent comes before applyLayoutSizes, which reads the panel visibility.
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_level_pre_start);
		
		loadDrawables();
		
		dialogLayout = dialog.findViewById(R.id.dialogLayout);
		levelTypeBackground = dialog.findViewById(R.id.levelTypeBackground);
		boostersLayout = dialog.findViewById(R.id.boostersLayout);
		// Slots 0 to 3 are bomb, horizontal, vertical and bomb monster. The index switch in
		// onClick must use the same mapping.
		boosterImageLayouts[0] = dialog.findViewById(R.id.bombImageLayout);
		boosterImageLayouts[1] = dialog.findViewById(R.id.horizontalMonsterImageLayout);
		boosterImageLayouts[2] = dialog.findViewById(R.id.verticalMonsterImageLayout);
		boosterImageLayouts[3] = dialog.findViewById(R.id.bombMonsterImageLayout);
		boosterAnimationLayouts[0] = dialog.findViewById(R.id.bombAnimationLayout);
		boosterAnimationLayouts[1] = dialog.findViewById(R.id.horizontalMonsterAnimationLayout);
		boosterAnimationLayouts[2] = dialog.findViewById(R.id.verticalMonsterAnimationLayout);
		boosterAnimationLayouts[3] = dialog.findViewById(R.id.bombMonsterAnimationLayout);
		levelDescriptionView = dialog.findViewById(R.id.levelDescriptionTextView);
		boosterCountViews[0] = dialog.findViewById(R.id.bombCountTextView);
		boosterCountViews[1] = dialog.findViewById(R.id.horizontalMonsterCountTextView);
		boosterCountViews[2] = dialog.findViewById(R.id.verticalMonsterCountTextView);
		boosterCountViews[3] = dialog.findViewById(R.id.bombMonsterCountTextView);
		startButton = dialog.findViewById(R.id.startButton);
		closeButton = dialog.findViewById(R.id.closeButton);

		// Touch listeners are used instead of click listeners so that onTouch can play the press
		// and release bounce before calling onClick.
		closeButton.setOnTouchListener(this);
		startButton.setOnTouchListener(this);
		for (RelativeLayout boosterImageLayout : boosterImageLayouts)
			boosterImageLayout.setOnTouchListener(this);

		dialogLayout.startAnimation(AdManager.createBounceDialogAnimation(activity));
		AdManager.hideThenRevealView(activity, closeButton, 800);
		// Content is filled in after the views are bound and after the entry bounce starts on the
		// dialog layout.
		bindLevelContent();
		applyLayoutSizes();

		return dialog;
	}
	
	@Override
	public void perform() {}
	
	@Override
	public void onClick(View view) {
		// Receives views from onTouch and, for a completed purchase, from the callback below; the
		// id decides the action.
		switch (view.getId()) {
		case R.id.closeButton:
			dismiss();
			break;
		case R.id.killerMonsterImageLayout:
		case R.id.bombMonsterImageLayout:
		case R.id.verticalMonsterImageLayout:
		case R.id.horizontalMonsterImageLayout:
		case R.id.bombImageLayout:
			int index;
			
			// position of the booster in GameConfig.bombOrder
			switch (view.getId()) {
				default:
					index = 4;
					break;
				case R.id.bombImageLayout:
					index = 0;
					break;
				case R.id.horizontalMonsterImageLayout:
					index = 1;
					break;
				case R.id.verticalMonsterImageLayout:
					index = 2;
					break;
				case R.id.bombMonsterImageLayout:
					index = 3;
					break;
			}
			
			CellType selectedBooster = GameConfig.bombOrder[index];
			int bombCount = Wallet.getBombCount(selectedBooster);
			
			// Trace with 3 owned: the first tap sets the text to "2", adds the booster, shows the
			// selected background and plays the animation. The second tap sets "2", then finds the
			// booster selected, removes it, restores "3" and the normal background. The wallet
			// does not change.
			if (bombCount > 0) {
				boosterCountViews[index].setText(String.valueOf(bombCount - 1));
				
				if (selectedBoosters.contains(selectedBooster)) {
					selectedBoosters.remove(selectedBooster);
					boosterCountViews[index].setText(String.valueOf(bombCount));
					boosterImageLayouts[index].setBackground(boosterBackgrounds[index]);
				} else {
					selectedBoosters.add(selectedBooster);
					boosterImageLayouts[index].setBackground(selectedBoosterBackgrounds[index]);
					playBoosterAnimation(index);
				}
			} else {
				// With none owned, a purchase dialog opens for this booster; if no activity can be
				// found, the tap does nothing.
				if (activity == null)
					activity = getActivity();
				if (activity == null)
					break;
				
				BuySuperPowersDialog dialog = new BuySuperPowersDialog();
				dialog.setSelectedBooster(selectedBooster);
				
				final int finalIndex = index;
				// After a successful purchase, the same slot tap is replayed so the new booster is
				// selected straight away, provided the wallet count is now positive.
				dialog.setCallback((success) -> {
					if (success) {
						onClick(boosterImageLayouts[finalIndex]);
					}
				});
				
				dialog.show(activity.getFragmentManager(), "BuySuperPowersDialog");
			}
			
			break;
		case R.id.startButton:
			// Takes one of each selected booster from the wallet and logs each use with the level
			// number.
			for (CellType booster : selectedBoosters) {
				Wallet.useBomb(booster, 1);
				EventLogger.logBoosterUse(booster, levelNumber);
			}
			
			// activity may have been cleared in onDetach(), so it is fetched again here.
			MapDoorAnimation animation = new MapDoorAnimation(activity == null ? getActivity() : activity, mapView,
					levelNumber, doorX, doorY, previewBitmaps, selectedBoosters);
			AnimationPool.enqueue(animation);
			SoundManager.stopAllSounds();
			dismiss();
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// performClick runs on every touch event. No click listener is registered in this class,
		// so the tap is handled only by the onClick call on ACTION_UP below.
		view.performClick();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.startAnimation(AdManager.createBounceAnimation(activity));
			break;
		case MotionEvent.ACTION_UP:
			view.startAnimation(AdManager.createBounceBackAnimation(activity));
			Rect hitRect = new Rect();
			// getFocusedRect gives the view's bounds in its own coordinates, the same space as
			// event.getX and getY. A finger released outside the view gets the bounce-back but no
			// click.
			view.getFocusedRect(hitRect);
			
			if (hitRect.contains((int) event.getX(), (int) event.getY()))
				onClick(view);
			
			break;
		default:
			break;
		}
		
		// Returning true consumes ACTION_DOWN, so the view keeps getting the rest of the gesture,
		// including ACTION_UP.
		return true;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * Stored as given and passed to MapDoorAnimation on Start.
	 */
	public void setPreviewBitmaps(Bitmap[] previewBitmaps) {
		this.previewBitmaps = previewBitmaps;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is cached only when it is an Activity; otherwise the activity field keeps
		// its current value.
		if (context instanceof Activity)
			activity = (Activity) context;
	}
	
}
