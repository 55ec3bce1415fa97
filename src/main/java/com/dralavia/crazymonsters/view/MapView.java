/*
 * Draws and drives a scrolling level map: a vertical strip of rows, each three cells wide, whose
 * cell flags mark path cells, links between rows and level doors, with the highest level in the
 * top row. init loads the map config, the level goal types and the last opened level, and places
 * the monster. setWidth then sizes the cells and queues the map animations. setBitmaps must come
 * next, because onDraw draws nothing until it runs. Taps on path cells build a list of grid cells
 * (a straight, bend or row path), turn it into screen points and queue a movement animation;
 * tapping the monster's own door calls onCurrentCellTapped, which opens a pre-start or lives
 * dialog. startRedraw invalidates the view on a timer, and onDraw steps the OverScroller that the
 * drag and fling gestures feed.
 */
package com.dralavia.crazymonsters.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.Toast;


import app.animation.AnimationPool;
import app.animation.MapMonsterMovementAnimation;
import app.animation.SoundAnimation;
import app.dialogs.LevelPreStartDialog;
import app.dialogs.LivesDialog;
import app.graphics.Point;
import game.model.goal.GoalType;
import app.util.MapConfig;
import app.util.LevelLoader;
import app.util.LifeManager;
import app.util.MapBitmaps;
import app.util.ScreenUtils;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MapView extends View {

	private Paint paint;

	/**
	 * setWidth sets these three; leftMargin centres the three columns, so a 1080 px width gives
	 * 270 px cells with 135 px free on each side.
	 */
	private int cellSize, verticalOffset, leftMargin = 0;
	/**
	 * Target vertical scroll in pixels, kept in step with the scroller's final Y by setBitmaps and
	 * the gesture handlers; onSingleTapUp adds it to the tap Y to find the tapped row.
	 */
	private int scrollY = 0;
	// cell flags per row: 0x2000 path cell, 0x4000 path linking rows, 0x8000 level cell
	private int[][] cellFlags = new int[][] {
			{8192 ,40960, 24576},
			{24576, 8192,  40960},
			{40960, 8192,  24576},
			{24576, 40960, 0},
			{40960, 24576, 0},
			{24576, 40960, 0},
			{8192, 24576,  40960},
			{40960, 8192,  24576},
			{24576, 40960, 0},
			{40960, 24576, 0},
			{24576, 8192,  40960},
	};
	/**
	 * Read from config/map.txt: totalItems is the number of grid rows and backgroundCount the
	 * number of stacked background tiles; it stays null if the read fails.
	 */
	private MapConfig mapConfig;
	/**
	 * Non-null only between startRedraw and stopRedraw.
	 */
	private Timer redrawTimer;
	/**
	 * Field initialisers run after the View constructor, so getContext() is already set here.
	 */
	private final GestureDetector gestureDetector = new GestureDetector(getContext(), new MapGestureListener());
	private int viewHeight;
	/**
	 * Created by addAnimations; onDraw pauses it unless the view has scrolled near the last rows.
	 */
	private SoundAnimation waterAnimation;
	/**
	 * Goal type per level, indexed by level number minus one; its length also caps
	 * lastOpenedLevel, and its last entry only shows a toast.
	 */
	private GoalType[] levelsInfo;

	private MapBitmaps bitmaps;
	/**
	 * Grid cell the monster stands on, with x as the row and y as the column.
	 */
	private Point selectedCell;
	private OverScroller scroller;
	/**
	 * touchEnabled and tapEnabled gate gestures and taps and are switched on 300 ms later by
	 * background threads; needsBitmaps blocks drawing until setBitmaps runs.
	 */
	private boolean drawMonster = true, touchEnabled = false, tapEnabled = true, needsBitmaps = true;
	private int lastOpenedLevel;

	public MapView(Context context) {
		super(context);
		init();
	}
	
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getCellSize() {
		return cellSize;
	}

	public int getLastOpenedLevel() {
		return lastOpenedLevel;
	}

	public int getLevelsCount() {
		return levelsInfo.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needsBitmaps) {
			return;
		}

		int height = bitmaps.background.getHeight();
		for (int i = 0; i < mapConfig.backgroundCount; i++) {
			canvas.drawBitmap(bitmaps.background, 0, i * height, null);
		}
		
		// Grid row i shows level totalItems - i, so row 0 is the top of the map: with 50 items,
		// row 0 is level 50 and row 49 is level 1.
		for (int i = 0; i < mapConfig.totalItems; i++) {
			int itemsPerRow = cellFlags[i % cellFlags.length].length;
			for (int j = 0; j < itemsPerRow; j++) {
				float x = j * cellSize + leftMargin;
				float y = i * cellSize;
				int levelNo = mapConfig.totalItems - i;
				if ((cellFlags[i % cellFlags.length][j] & 0x8000) != 0) {
					Bitmap img;
					if (levelNo < lastOpenedLevel) {
						int numStars = Wallet.getLevelStars(levelNo);
						// Passed doors use one image per star count; a level with no stored stars
						// falls back to the first image.
						img = bitmaps.passedDoors[numStars > 0 ? numStars - 1 : 0];
					} else if (levelNo == lastOpenedLevel) {
						img = bitmaps.openedDoor;
					} else {
						img = bitmaps.lockedDoor;
					}
					canvas.drawBitmap(img, x, y - verticalOffset, null);
					canvas.drawText(Integer.toString(levelNo), x + cellSize/10f, y + verticalOffset * 1.2f, paint);
				}
			}
		}
		
		// Flings and drags move the view only here, so scrolling advances only while something
		// keeps redrawing, such as startRedraw's timer.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
		
		AnimationPool.drawAll(canvas);
		// The static monster is drawn only while the animation queue is empty, at the same
		// position that toScreenPositions gives for its cell.
		if (drawMonster && AnimationPool.isQueueEmpty()) {
			canvas.drawBitmap(bitmaps.monster, selectedCell.getY() * cellSize + leftMargin + cellSize / 4, rowCenterY(selectedCell.getX()) - verticalOffset * 0.9f, null);
		}

		// The water animation runs only once the top visible row index is above totalItems - 12;
		// with 50 rows, that means row 39 or later.
		if (yToRow(scroller.getCurrY()) > (mapConfig.totalItems - 12)) {
			waterAnimation.resume();
		} else {
			waterAnimation.pause();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Used to clamp scrolling and to map taps near the bottom edge.
		viewHeight = h;
		System.out.println("SIZE_BUG__ Height = " + viewHeight);
		System.out.println("SIZE_BUG__ Width = " + w);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		performClick();
		// Because of the short-circuit, the detector gets no events while touchEnabled is false,
		// so no gesture state builds up.
		return touchEnabled && gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setBitmaps(MapBitmaps bitmaps) {
		this.bitmaps = bitmaps;
		this.needsBitmaps = false;

		// Must run after init and setWidth, since it uses selectedCell, cellSize and mapConfig. It
		// centres the selected row: with 270 px cells, row 40 and a 1920 px view, scrollY is 10800
		// - 960 = 9840, then it is clamped to the terrain height minus the view height and to
		// zero.
		scrollY = selectedCell.getX() * cellSize - viewHeight / 2;
		int terrainHeight = this.bitmaps.background.getHeight() * mapConfig.backgroundCount;
		if (scrollY > terrainHeight - viewHeight) {
			scrollY = terrainHeight - viewHeight;
		} else if (scrollY < 0) {
			scrollY = 0;
		}
		
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		scroller = new OverScroller(getContext(), new AccelerateDecelerateInterpolator());
		// Doubled friction makes flings stop sooner.
		scroller.setFriction(ViewConfiguration.getScrollFriction() * 2);
		// A zero-duration scroll from 0 makes the first computeScrollOffset in onDraw jump
		// straight to the starting position.
		scroller.startScroll(0, 0, 0, scrollY, 0);
		enableTouchAfterDelay();
	}
	
	public void setDrawMonster(boolean drawMonster) {
		this.drawMonster = drawMonster;
	}

	/**
	 * Derives the cell size and margins from the given width and, on the first call, adds the map
	 * animations.
	 */
	public void setWidth(int pixelWidth) {
		// The width holds four cells: three columns plus half a cell of margin on each side. A
		// width of 1080 gives cellSize 270, leftMargin 135 and verticalOffset round(43.9) = 44.
		float cellSizeF = pixelWidth / (float) 4;
		cellSize = Math.round(cellSizeF);
		leftMargin = Math.round(cellSize / 2f);
		verticalOffset = Math.round(cellSize / 6.15f);
		// Uses mapConfig and lastOpenedLevel, so init must have loaded them; it also creates
		// waterAnimation, which onDraw dereferences. Later calls (every bitmap load) add none.
		if (waterAnimation == null) addAnimations();
	}

	/**
	 * Queues the opening-door animation and its green light on the last opened level's door, plus
	 * the pressure and water effects at fixed rows counted from the bottom of the map; all are
	 * deferred, and waterAnimation keeps a handle so onDraw can pause it.
	 */
	private void addAnimations() {
		int greenColumn = findLevelColumn(lastOpenedLevel);
		int row = mapConfig.totalItems - lastOpenedLevel;
		int rowTop = row * cellSize - verticalOffset;

		AnimationPool.enqueueDeferred(new SoundAnimation(
				this, leftMargin + greenColumn * cellSize, rowTop, 2,
				"graphics/animations/map_door_open", cellSize, cellSize, false,
				R.raw.map_door_opening, 0, false));

		AnimationPool.enqueueDeferred(new SoundAnimation(
				this, leftMargin + (greenColumn + 0.6f) * cellSize, rowTop, 0,
				"graphics/animations/map_door_green_light", cellSize/2, cellSize/2, true));

		AnimationPool.enqueueDeferred(new SoundAnimation(
				this, leftMargin + (2.79f) * cellSize, (mapConfig.totalItems - 7 + 0.41f) * cellSize, 0,
				"graphics/animations/map_pressure", cellSize/3, cellSize/5, true));

		AnimationPool.enqueueDeferred(waterAnimation = new SoundAnimation(
				this, cellSize /10f, cellSize * (mapConfig.totalItems - 4 - 0.24f), 0,
				"graphics/animations/map_water", (int)((cellSize+verticalOffset/2)/2.233f), cellSize + verticalOffset/2, true,
				R.raw.map_water, -1, false));
	}

	/**
	 * Runs on its own thread so the caller returns at once; an interrupt only cuts the wait short,
	 * and the flags are still set.
	 */
	private void enableTapAfterDelay() {
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				System.err.println(e.getMessage());
			}
			tapEnabled = true;
			drawMonster = true;
		}).start();
	}

	/**
	 * Same as enableTapAfterDelay, but for the gesture gate; setBitmaps calls it, so gestures
	 * start 300 ms after the bitmaps and scroller exist.
	 */
	private void enableTouchAfterDelay() {
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				System.err.println(e.getMessage());
			}
			touchEnabled = true;
			drawMonster = true;
		}).start();
	}

	private void init() {
		int heightFactor = 20;
		// Needs an Activity context for the window manager here and for the dialogs opened later.
		Activity context = (Activity)getContext();
		
		float res = getResources().getDisplayMetrics().density;
		float textSizes = ScreenUtils.getScaledTextSize(context.getWindowManager(), heightFactor);
		
		paint = new Paint();
		paint.setTextSize(textSizes * res);
		paint.setColor(Color.WHITE);
		// setColor also sets alpha, so the alpha must be set after it.
		paint.setAlpha(150);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/gunplay_rg.ttf"));

		Context parent = getContext();
		if (parent != null) {
			AssetManager assets = parent.getAssets();
			if (assets != null) {
				try {
					// On a read error both stay null and the error is only printed.
					mapConfig = LevelLoader.readMapConfig(assets, "config/map.txt");
					levelsInfo = LevelLoader.readLevelTypes(assets, "config/levels_info.txt");
				} catch (IOException e) {
					System.err.println("On MapInfo or LevelsInfo load: " + e.getMessage());
				}
			}

			//set which was last level played by the user
			SharedPreferences sharedPrefs = parent.getSharedPreferences(
					"com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
			lastOpenedLevel = sharedPrefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1);
			// The stored level is capped at the number of known levels.
			if (mapConfig != null &&lastOpenedLevel > levelsInfo.length) {
				lastOpenedLevel = levelsInfo.length;
			}

			if (mapConfig != null) {
				Wallet.loadStars(mapConfig.totalItems);
			}

			//set in which level current selected cell will be visible
			int currentLevel = LevelLoader.getCurrentLevel();
			// A current level of 0 falls back to the last opened level.
			if (currentLevel == 0) {
				currentLevel = lastOpenedLevel;
			}

			int row = mapConfig.totalItems - lastOpenedLevel;
			// Clamped to the top row when the stored level exceeds totalItems.
			if (row < 0) {
				row = 0;
			}
			selectedCell = new Point(0, 2);
			selectedCell.setPosition(row, findLevelColumn(currentLevel));
			// The monster ends up on the non-door path cell in the same row as the last opened
			// level's door.
			selectedCell.setPosition(row, findPathColumn(lastOpenedLevel));
		}
	}

	public void startRedraw() {
		if (redrawTimer == null) {
			redrawTimer = new Timer();
			// Calls postInvalidate every 25 ms, about 40 frames a second, from the timer's own
			// thread, which is why it uses postInvalidate, the variant allowed off the UI thread;
			// a second call while the timer runs does nothing.
			redrawTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 0, 25);
		}
	}

	public void stopRedraw() {
		// Clearing the field lets a later startRedraw schedule a new timer; a second call does
		// nothing.
		if (redrawTimer != null) {
			redrawTimer.cancel();
			redrawTimer = null;
		}
	}

	/**
	 * Opens the selected cell's level if it is a door at or below the last opened level. It shows
	 * a pre-start dialog when lives remain, a toast for the last entry of levelsInfo, or the lives
	 * dialog when no lives are left. Taps come back 300 ms later in every case, including cells
	 * that are not doors.
	 */
	public void onCurrentCellTapped() {
		int i = selectedCell.getX();
		int j = selectedCell.getY();

		// only for level cells
		if ((cellFlags[i % cellFlags.length][j] & 0x8000) != 0) {
			// level number is running in reverse on screen
			int levelNo = mapConfig.totalItems - i;

			// if selected and accessible level
			if (levelNo <= lastOpenedLevel) {
				Activity context = (Activity)getContext();
				if (LifeManager.getLives() > 0) {
					LevelPreStartDialog dlg = new LevelPreStartDialog();
					if (levelNo == levelsInfo.length) {
						//new levels will be available soon :)
                        Toast.makeText(context, "New levels will be available soon.", Toast.LENGTH_SHORT).show();
					} else {
						// Level numbers start at 1, while levelsInfo is indexed from 0.
						dlg.setLevel(levelsInfo[levelNo - 1], levelNo);
						dlg.setMapView(this);
						dlg.setDoorPosition(j * cellSize + leftMargin, i * cellSize - verticalOffset);
						dlg.setPreviewBitmaps(bitmaps.monsterEnterFrames);
						// The dialog is shown from a separate thread after a 100 ms pause.
						new Thread(() -> {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							dlg.show(context.getFragmentManager(), "LevelPreStartDialog");
						}).start();
					}
				} else {
					LivesDialog dlg = new LivesDialog();
					dlg.show(context.getFragmentManager(), "LivesDialog");
				}
			}
		}

		enableTapAfterDelay();
	}

	/**
	 * Builds a vertical run in b's column from a's row to b's row, ignoring a's column: a in row
	 * 25 and b at (30, 1) give (25,1), (26,1) ... (29,1), (30,1). The LinkedHashSet keeps the
	 * points in walking order.
	 */
	private Set<Point> buildStraightPath(Point a, Point b) {
		Set<Point> points = new LinkedHashSet<>();

		int row1 = a.getX();
		int row2 = b.getX();
		int col1 = b.getY();
		
		points.add(new Point(row1, col1));
		if (row1 < row2) {
			for (int i = row1 + 1; i < row2; i++) {
				points.add(new Point(i, col1));
			}
		} else {
			for (int i = row1 - 1; i > row2; i--) {
				points.add(new Point(i, col1));
			}
		}

		points.add(b);
		return points;
	}
	
	/**
	 * Walks from a to b one row at a time through link cells. A 0x4000 flag at (r, j) joins rows r
	 * and r - 1 in column j, and each row takes its first such column. With the first two flag
	 * rows, going from (0,1) to (1,2): row 1, column 0 holds the link, so the path is (0,1),
	 * (0,0), (1,0), (1,2).
	 */
	private Set<Point> buildRowPath(Point a, Point b) {
		Set<Point> points = new LinkedHashSet<>();
		
		int row1 = a.getX();
		int row2 = b.getX();
		int col1 = a.getY();
		
		points.add(a);
		if (row1 < row2) {
			for (int i = row1; i < row2; i++) {
				incolumn: for (int j = 0; j < cellFlags[i % cellFlags.length].length; j++) {
					if ((cellFlags[i % cellFlags.length][j] & 0x2000) != 0) {
						if ((cellFlags[(i + 1) % cellFlags.length][j] & 0x4000) != 0) {
							// Skips the start cell so that a is not listed twice.
							if (i != row1 || j != col1) {
								points.add(new Point(i, j));
							}
							points.add(new Point(i + 1, j));
							break incolumn;
						}
					}
				}
			}
		} else {
			for (int i = row1; i > row2; i--) {
				incolumn: for (int j = 0; j < cellFlags[i % cellFlags.length].length; j++) {
					if ((cellFlags[i % cellFlags.length][j] & 0x2000) != 0) {
						// Going up, the link is read from the current row, since that row's flag
						// joins it to the row above.
						if ((cellFlags[i % cellFlags.length][j] & 0x4000) != 0) {
							if (i != row1 || j != col1) {
								points.add(new Point(i, j));
							}
							points.add(new Point(i - 1, j));
							break incolumn;
						}
					}
				}
			}
		}
		points.add(b);
		
		return points;
	}
	
	/**
	 * Builds an L-shaped path: along a's row to a column that is a path cell in both a's and b's
	 * rows (searched from b's column back toward a's), along that column, then along b's row to b.
	 * From (3,0) to (10,2): column 2 is empty in row 3 and column 1 fits both rows, giving (3,0),
	 * (3,1) ... (9,1), (10,1), (10,2). With no shared column, only a and b are returned.
	 */
	private Set<Point> buildBendPath(Point a, Point b) {
		Set<Point> points = new LinkedHashSet<>();
		
		int row1 = a.getX();
		int row2 = b.getX();
		int col1 = a.getY();
		int col2 = b.getY();
		
		points.add(a);
		if (col1 < col2) {
			rows: for (int i = col2; i >= col1; i--) {
				if ((cellFlags[row1 % cellFlags.length][i] & 0x2000) != 0) {
					if ((cellFlags[row2 % cellFlags.length][i] & 0x2000) != 0) {
						for (int j = col1 + 1; j < i; j++) {
							points.add(new Point(row1, j));
						}
						if (row1 < row2) {
							for (int j = row1; j < row2; j++) {
								points.add(new Point(j, i));
							}
						} else {
							for (int j = row1; j > row2; j--) {
								points.add(new Point(j, i));
							}
						}
						for (int j = i; j < col2; j++) {
							points.add(new Point(row2, j));
						}
						break rows;
					}
				}
			}
		} else {
			rows: for (int i = col2; i <= col1; i++) {
				if ((cellFlags[row1 % cellFlags.length][i] & 0x2000) != 0) {
					if ((cellFlags[row2 % cellFlags.length][i] & 0x2000) != 0) {
						for (int j = col1 - 1; j > i; j--) {
							points.add(new Point(row1, j));
						}
						if (row1 < row2) {
							for (int j = row1; j < row2; j++) {
								points.add(new Point(j, i));
							}
						} else {
							for (int j = row1; j > row2; j--) {
								points.add(new Point(j, i));
							}
						}
						for (int j = i; j > col2; j--) {
							points.add(new Point(row2, j));
						}
						break rows;
					}
				}
			}
		}
		points.add(b);
		
		return points;
	}
	
	/**
	 * Adds cellSize row + 1 times and takes half a cell off, giving the row's pixel centre: row 2
	 * with 270 px cells gives 810 - 135 = 675.
	 */
	private float rowCenterY(int row) {
		float y = 0;
		for (int i = 0; i <= row; i++) {
			y += cellSize;
		}
		return y - cellSize / 2f;
	}
	
	/**
	 * Returns the door column of a level's row, or -1 if the row has none; the level must not
	 * exceed totalItems, or the remainder used as an index is negative.
	 */
	private int findLevelColumn(int level) {
		int row = (mapConfig.totalItems - level) % cellFlags.length;
		for (int i = 0; i < cellFlags[row].length; i++) {
			if ((cellFlags[row][i] & 0x8000) != 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first path cell that is not a door, checking from the middle column and
	 * wrapping, so three columns are tried in the order 1, 2, 0; for the first flag row, column 1
	 * is a door and column 2 is returned. Returns -1 if no such cell exists.
	 */
	private int findPathColumn(int level) {
		int row = (mapConfig.totalItems - level) % cellFlags.length;
		int columns = cellFlags[row].length;
		for (int i = columns / 2; i < (columns / 2 + columns); i++) {
			if ((cellFlags[row][i % columns] & 0x8000) == 0) {
				if ((cellFlags[row][i % columns] & 0x2000) != 0) {
					return i % columns;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Uses the same formula as the monster drawing in onDraw; the result holds the vertical pixel
	 * in x and the horizontal pixel in y, following the grid's row/column order.
	 */
	private Set<Point> toScreenPositions(Set<Point> pathPoints) {
		Set<Point> result = new LinkedHashSet<>(pathPoints.size());
		for (Point point: pathPoints) {
			int x = (int)(rowCenterY(point.getX()) - verticalOffset * 0.9f);
			int y = point.getY() * cellSize + leftMargin + cellSize / 4;
			result.add(new Point(x, y));
		}
		return result;
	}
	
	/**
	 * Counts the row tops at or above y, which is floor(y / cellSize) for y of zero or more and -1
	 * for negative y: y 600 with 270 px cells counts tops 0, 270 and 540 and returns 2.
	 */
	private int yToRow(int y) {
		int row = 0;
		for (float rowY = 0; rowY <= y; rowY += cellSize) {
			++row;
		}
		return row - 1;
	}
	
	private final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling where it is; returning true lets the detector
			// receive the rest of the gesture.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				int currentY = scroller.getCurrY();
				scroller.notifyVerticalEdgeReached(currentY, currentY, 0);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = bitmaps.background.getHeight();
			int terrainHeight = mapConfig.backgroundCount * itemHeight;
			int limit = terrainHeight - viewHeight;

			scroller.forceFinished(true);
			// Velocity is negated so that an upward swipe, which reports a negative velocityY,
			// moves the map further down. The fling is clamped to 0 through the terrain height
			// minus the view height, and scrollY records where it will stop.
			scroller.fling(0, getScrollY(), 0, -(int)velocityY, 0, 0, 0, limit);
			scrollY = scroller.getFinalY();

			// invalidate lets onDraw start stepping the scroller.
			invalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int itemHeight = bitmaps.background.getHeight();
			int terrainHeight = mapConfig.backgroundCount * itemHeight;
			
			// Starting from the scroller's target rather than its current position makes quick
			// drags add up.
			scrollY = scroller.getFinalY();
			// Clamps distanceY so the new target stays inside the terrain: with 10000 px of
			// terrain, a 1920 px view, scrollY 8000 and distanceY 200, the sum 10120 passes the
			// end, so distanceY becomes 80.
			if (viewHeight + distanceY + scrollY >= terrainHeight) {
				distanceY = terrainHeight - viewHeight - scrollY;
			} else if (distanceY + scrollY <= 0) {
				distanceY = -scrollY;
			}

			if (scrollY < 0) {
				scrollY = 0;
			} else if (scrollY > terrainHeight - viewHeight) {
				scrollY = terrainHeight - viewHeight;
			}

			scroller.startScroll(0, scrollY, 0, (int) distanceY);
			
			scrollY = (int) (scrollY + distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps are ignored while tapEnabled is false, while any animation is queued, or in the
			// strip one cell high at the top of the view.
			if (tapEnabled && AnimationPool.isQueueEmpty()) {
				int tapX = (int) e.getX();
				int tapY = (int) e.getY();
				
				if (tapY < cellSize) {
					return true;
				}
				
				scrollY = scroller.getFinalY();
				final int row = yToRow(scrollY + tapY);
				final int col = (tapX - leftMargin) / cellSize;
				
				// Only columns 0 to 2 and rows up to totalItems are accepted.
				if (row < 0 || row > mapConfig.totalItems || col < 0 || col > 2) {
					return true;
				}
				
				final Point pathPoint = new Point(row, col);
				if ((cellFlags[row % cellFlags.length][col] & 0x2000) != 0) {
					// A tap on the monster's own cell is handled only if that cell is a door.
					if (!selectedCell.equals(pathPoint) 
							|| (cellFlags[row % cellFlags.length][col] & 0x8000) != 0) {
						Set<Point> pathPoints;
						// Moves of more than two rows use the rocket and parachute frames; shorter
						// moves walk through buildRowPath.
						if (Math.abs(row - selectedCell.getX()) > 2) {
							if (row > selectedCell.getX()) {
								// If the start lies above the visible area, it moves to two rows
								// above the top visible row and a straight path is used instead.
								// With 270 px cells, tapY 810, tapped row 30 and start row 20,
								// 2700 > 810, so the start becomes row 30 - 3 - 2 = 25.
								if (cellSize * (row - selectedCell.getX()) > tapY) {
									selectedCell.setX(row - tapY / cellSize - 2);
									pathPoints = buildStraightPath(selectedCell, pathPoint);
								} else {
									pathPoints = buildBendPath(selectedCell, pathPoint);
								}
							} else {
								// Mirrored case: a start below the bottom edge moves to one row
								// past the last visible row, and a straight path runs up from
								// there.
								if (cellSize * (selectedCell.getX() - row) > viewHeight - tapY) {
									selectedCell.setX(row + (viewHeight - tapY) / cellSize + 1);
									pathPoints = buildStraightPath(selectedCell, pathPoint);
								} else {
									pathPoints = buildBendPath(selectedCell, pathPoint);
								}
							}
							if (pathPoints.size() > 1) {
								MapMonsterMovementAnimation mma = new MapMonsterMovementAnimation(MapView.this,
										cellSize, toScreenPositions(pathPoints),
										bitmaps.monsterLeftFrames, bitmaps.monsterRightFrames,
										selectedCell.getY() <= pathPoint.getY() ? bitmaps.rocketFrames : bitmaps.rocketRightFrames,
										bitmaps.parachuteFrames,
										selectedCell.getY() <= pathPoint.getY() ? bitmaps.rocketTurnFrames : bitmaps.rocketTurnRightFrames,
										bitmaps.parachuteLandingFrames);
								AnimationPool.enqueue(mma);
								// tapEnabled stays false until enableTapAfterDelay runs, which
								// onCurrentCellTapped arranges.
								tapEnabled = false;
							}
						} else {
							pathPoints = buildRowPath(selectedCell, pathPoint);
							if (pathPoints.size() > 1) {
								MapMonsterMovementAnimation mma = new MapMonsterMovementAnimation(MapView.this,
										cellSize, toScreenPositions(pathPoints),
										bitmaps.monsterLeftFrames,
										bitmaps.monsterRightFrames, bitmaps.monsterUpDownFrames, bitmaps.monsterUpDownFrames);
								AnimationPool.enqueue(mma);
								tapEnabled = false;
							} else {
								// A one-point path means the tapped cell is the monster's own
								// cell, which gets past the check above only if it is a door, so
								// its level is opened directly.
								selectedCell = pathPoint;
								onCurrentCellTapped();
							}
						}

						// Tapping a locked door also queues the monster's exit animation at that
						// door.
						if ((cellFlags[row % cellFlags.length][col] & 0x8000) != 0
								&& mapConfig.totalItems - row > lastOpenedLevel) {
							AnimationPool.enqueue(new SoundAnimation(
									MapView.this, pathPoint.getY() * cellSize + leftMargin,
									pathPoint.getX() * cellSize - verticalOffset, 3, bitmaps.monsterExitFrames, false,
									R.raw.jab, 0, false));

						}
						// The tapped cell becomes the selection even when no path was queued.
						selectedCell = pathPoint;
					}
				}
			}
			return true;
		}
	}
}
