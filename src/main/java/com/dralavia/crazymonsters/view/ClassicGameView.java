/*
 * Draws a 9x9 monster board and turns touches into moves, super-power use and tutorial progress
 * for the hosting ClassicGameActivity. setViewSize fixes the cell size and the board origin,
 * setBitmaps ends the loading state and setLevel binds the goal and its board; after
 * startRedrawTimer, onDraw runs about every 25 ms and paints borders, cells, overlays, the
 * tutorial and finally every AnimationPool animation. onTouchEvent converts pixels to a row (x)
 * and column (y), then passes the event through tutorial gating, the death line, swap blocking,
 * super-power handling and cell handling, which enqueue animations into AnimationPool. Drag state
 * (mDragStartPoint, mDontSwap, mLastAnimation), the super-power cursor and the tutorial queue with
 * its mStage index are shared between drawing and touch handling. checkEndOfMoves and
 * refillBoardIfEmpty decide, once animations settle, whether the level ends or the board is
 * refilled.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.animation.GameAnimation;
import app.animation.AnimationPool;
import app.animation.HammerAnimation;
import app.animation.KillerAnimation;
import app.animation.MonsterMovementAnimation;
import app.animation.MonsterSelectedAnimation;
import app.animation.PaintAnimation;
import app.animation.SniperAnimation;
import app.callback.Action;
import app.dialogs.LevelCompletedDialog;
import app.dialogs.NoMoreMovesDialog;
import app.dialogs.OutOfMovesDialog;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.ColorPalette;
import app.graphics.Point;
import app.graphics.Tool;
import game.model.goal.ComboGoal;
import game.model.goal.EscapeGoal;
import game.model.goal.Goal;
import game.model.goal.GoalIcon;
import game.model.goal.GoalType;
import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.util.GameBitmaps;
import app.util.EventLogger;
import app.util.LevelLoader;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.TutorialStep;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom view implementing the Android graphics system with bitmaps and canvas
 *
 */
public class ClassicGameView extends View implements Action{

    /**
     * Number of frames the pulsating factor is held at full scale before it starts shrinking
     * again; at the 25 ms redraw rate 10 frames is about a quarter of a second.
     */
    private static final int TIME_TO_BLINK = 10;
    private int mBlinkCounter = TIME_TO_BLINK;
    /**
     * Smallest pixel distance on either axis a death-line touch must travel before a segment is
     * added; onSizeChanged replaces it with a quarter of a cell, and each accepted segment adds
     * this value to mDeathLineLength.
     */
    private float mMinimumLineStep = 4.0f;
    /**
     * Replaced in the constructor by 1% of the screen width; it is the stroke of both the borders
     * and the grid lines and the offset applied between those two layers.
     */
    private float mBorderWidth = 30.0f;

    private Goal mLevel;
    private Board mBoard;
    /**
     * Pixel origin of the board's top-left cell inside the view, set by setViewSize; onDraw
     * translates by it and onTouchEvent subtracts it from every touch.
     */
    private float mStartX;
    private float mStartY;
    /**
     * Last point of the death line in board-relative pixels; a value of 0 on either axis is read
     * as "no line started yet" by onDraw and handleDeathLineTouch.
     */
    private float mLineStartX;
    private float mLineStartY;
    private Path mDeathPath;
    private Path mDeathCirclePath;
    /**
     * Tool currently chosen; EMPTY_TYPE is written when the death line is deselected so checks
     * against DEATH_LINE stop matching at once.
     */
    private Tool mSelectedTool;

    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mBorderPaint;
    private Paint mGridLinePaint;
    private Paint mHintPaint;
    /**
     * Sprite index of the monster at the drag start, used to tint the reachable-cell hints in its
     * colour.
     */
    private int mColor;
    private GameBitmaps mBitmaps;
    /**
     * Edge length of one cell in pixels, a tenth of the smaller view dimension as computed by
     * setViewSize.
     */
    private int mSize;
    private float mViewWidth;
    private float mViewHeight;
    private Timer mTimer;
    /**
     * True while a monster is selected or after a move with no path; while set, dragging onto an
     * adjacent occupied cell is refused by isSwapBlocked and the stored selection animation is
     * removed on the next cell touch or power selection.
     */
    private boolean mDontSwap = false;
    /**
     * Length drawn so far, in steps of mMinimumLineStep; with mSize 100 the step is 25 and the
     * maximum 1000, so the line ends after 40 accepted segments.
     */
    private int mDeathLineLength;
    private int mDeathLineMaxLength;
    /**
     * Row and column targeted by the selected super power; for the hammer it is the centre of the
     * 3x3 block and is kept within rows and columns 1 to 7.
     */
    private Point mCursorPosition;
    /**
     * Cell confirmed by a TOUCH tutorial step; (-1, -1) means none, and a release while one is set
     * is treated as happening on that cell.
     */
    private Point mSelected = new Point(-1, -1);
    /**
     * Start cell of an escape goal; its column can be -1 or 9, one cell outside the board, and it
     * counts as open when borders are computed.
     */
    private Point mHintPosition;
    private Point mExitPosition;
    private Paint mDimmedPaint;
    /**
     * Monster at the drag start; handleCellTouch and resolveTouchedCell check whether it is the
     * good monster that may leave through the exit.
     */
    private Monster mDragCell;
    /**
     * Cells crossed by the current death line; a cell is appended each time the finger enters it
     * from another cell, so leaving and re-entering a cell adds it again.
     */
    private List<Point> mDeathLineCells;
    /**
     * Cell where the current drag began; null until the first touch on a non-empty cell, after
     * which it is moved by later selections and not cleared by the code here.
     */
    private Point mDragStartPoint;
    /**
     * Scale applied to the tutorial hand, oscillating between about 0.8 and 1 as onDraw steps it
     * each frame.
     */
    private float mPulsatingFactor = 1f;
    private float mPulsatingAnimationStep = 1f;
    /**
     * Previous cell under a death-line touch, so a cell is recorded only when the finger crosses
     * into it rather than on every move event.
     */
    private Point mLastTouchedCell = new Point(0, 0);
    private ClassicGameActivity mActivity;
    /**
     * Five stroke paints, index i being (i + 1) * 0.8% of the screen width wide; onDraw strokes
     * the same path from the widest to the narrowest so the colours nest as bands.
     */
    private Paint[] mDeathLineColors;


    private TextView mTextView;
    private ImageView mImageView;
    /**
     * Steps loaded by startTutorial; the head is the step being shown and poll advances to the
     * next, while an empty queue hides the tutorial.
     */
    private Queue<TutorialStep> mTutorialSteps;
    /**
     * Pixel position of the tutorial hand in MOVE steps; mMoveX follows the row and is drawn as
     * the vertical coordinate, mMoveY follows the column.
     */
    private float mMoveX;
    private float mMoveY;
    /**
     * Index into the current step's descriptions, positions and text placements; reset to 0
     * whenever a step is polled.
     */
    private int mStage = 0;
    /**
     * Positions of the last SUPER_POWER tutorial step, passed to findSelectablePosition to choose
     * the initial cursor.
     */
    private Point[] mUnmasks;
    /**
     * True until setBitmaps supplies the sprites; onDraw draws nothing while it is set because
     * every sprite comes from mBitmaps.
     */
    private boolean mLoading = true;
    /**
     * Selection animation of the touched monster; it is removed when the selection changes and
     * enqueued again when a move finds no path.
     */
    private GameAnimation mLastAnimation;
    private boolean mIsSuperPowerSelected = false;
    /**
     * Set after the first frame of a SUPER_POWER step so the icon animation starts only once;
     * resetSuperPowerAnimation and resetState clear it.
     */
    private boolean mIsSuperPowerAnimationStarted = false;
    private boolean mIsTutorialPhase = false;
    /**
     * Set after a move without a path; onDraw then tints every cell reachable from the drag start
     * until the next cell touch clears it.
     */
    private boolean mShowHints = false;
    private boolean mIsGameOver = false;
    /**
     * Touch gate for the tutorial: cleared by the brush ONLY_TEXT branch and by blockTouchBriefly,
     * set again by each frame with a selected power and by ONLY_TEXT steps.
     */
    private boolean mAllowTouch = true;


    /**
     * Stores only the hosting activity; the context must be a ClassicGameActivity or the cast
     * throws ClassCastException.
     */
    public ClassicGameView(Context context) {
        super(context);
        mActivity = (ClassicGameActivity) context;
    }

    /**
     * The constructor Android calls when inflating from XML; it creates all paints, paths and
     * lists, and its context must also be a ClassicGameActivity.
     */
    public ClassicGameView(Context context, AttributeSet attrs){
        super(context, attrs);
        mActivity = (ClassicGameActivity) context;
        mDeathPath = new Path();
        mDeathCirclePath = new Path();
        mPaint = new Paint();
        mTextPaint = new Paint();
        mBorderPaint = new Paint();
        mGridLinePaint = new Paint();
        mHintPaint=new Paint();
        mDeathLineColors = new Paint[5];
        mCursorPosition = new Point(4, 4);
        mDimmedPaint = new Paint();
        mDimmedPaint.setColor(Color.BLACK);
        mDimmedPaint.setAlpha(125);
        mDeathLineCells = new LinkedList<>();

        int colorIds[] = new int[]{R.color.death_color_1, R.color.death_color_2, R.color.death_color_3, R.color.death_color_4, R.color.death_color_5};
        // ScreenUtils must be initialised before the percentOfWidth calls below, which size every
        // stroke.
        ScreenUtils.init(((Activity)context).getWindowManager());

        // Example: for i = 4 the stroke is 5 * 0.8 = 4% of the screen width, the widest band,
        // while i = 0 gives the 0.8% core line.
        for(int i=0;i<mDeathLineColors.length;i++) {
            mDeathLineColors[i] = new Paint();
            mDeathLineColors[i].setColor(mActivity.getResources().getColor(colorIds[i]));
            mDeathLineColors[i].setStrokeWidth(ScreenUtils.percentOfWidth(0.8f) * (i + 1));
            mDeathLineColors[i].setStyle(Paint.Style.STROKE);
            mDeathLineColors[i].setStrokeJoin(Paint.Join.ROUND);
            mDeathLineColors[i].setStrokeCap(Paint.Cap.ROUND);
        }

        // The countdown text shares the third death-line colour; its size is set later by
        // onSizeChanged through fitTextSize.
        mTextPaint.setColor(mActivity.getResources().getColor(colorIds[2]));

        mBorderPaint.setColor(mActivity.getResources().getColor(R.color.shadow_color));
        // mBorderWidth is assigned here and reused for the grid stroke below, so this must come
        // first.
        mBorderPaint.setStrokeWidth(mBorderWidth = ScreenUtils.percentOfWidth(1));

        // Grid lines are a translucent black drawn at border width, offset by mBorderWidth in
        // onDraw so they read as a shadow of the borders.
        mGridLinePaint.setColor(Color.BLACK);
        mGridLinePaint.setStrokeWidth(mBorderWidth);
        mGridLinePaint.setAlpha(160);
        // mPaint is reused for the upcoming monsters, where onDraw sets alpha 150 before drawing
        // and 255 afterwards.
        mPaint.setAlpha(30);
    }

    public void refresh() {

    }

    @Override
    public void perform() {
        // Forwards the Action callback to the activity; advanceLevel and notifyScoreChanged reach
        // the same activity method.
        mActivity.perform();
    }

    public void checkEndOfMoves(){
        // check win/lose conditions
        // the game ends only if there are no special animations on the screen
        if (!mIsGameOver && !AnimationPool.hasSpecialAnimation()) {
            // Satisfied is tested before complete, so a goal met on the last allowed move shows
            // the completion dialog rather than the out-of-moves one.
            if (mLevel.isSatisfied()) {
                completeLevel();
            } else if (mLevel.isComplete()) {
                showOutOfMovesDialog();
            }else if(mBoard.getFreeCount() == 0){
                try{
                // The activity flags keep a single dialog per situation: none while reloading, and
                // none again once the flag is set below after a successful show.
                if(!mActivity.isReloading() && !mActivity.isNoMovesDialogShown()) {
                    new NoMoreMovesDialog().show(mActivity.getFragmentManager(), "NoMoreMovesDialog");
                    mActivity.setNoMovesDialogShown(true);
                }
                }catch (IllegalStateException ex){
                    // the dialog could not be shown, ignore it
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reports the raw flag, which stays true for 100 ms after a death line is deselected because
     * setSuperPowerSelected clears it with a delay.
     */
    public boolean isSuperPowerSelected() {
        return mIsSuperPowerSelected;
    }

    /**
     * Reaches the activity through getContext, the same object as mActivity, so the super-power
     * counters reflect the wallet after a power was spent.
     */
    public void notifyActivity() {
        ClassicGameActivity activity = (ClassicGameActivity) getContext();
        activity.refreshSuperPowerCounts();
    }

    public int getCellSize() {
        return mSize;
    }

    /**
     * Sprite accessors for the animations; each reads mBitmaps, so they are valid only after
     * setBitmaps.
     */
    public Bitmap[][] getExplosionAnimationBitmaps() {
        return mBitmaps.monsterExplosions;
    }

    public Bitmap getKillerLightBitmap() {
        return mBitmaps.killerLight;
    }

    public Goal getLevel() {
        return mLevel;
    }

    public Bitmap getLightBitmap() {
        return mBitmaps.light;
    }

    /**
     * Half-size monster sprites indexed by sprite index minus one, the same images onDraw uses for
     * upcoming cells.
     */
    public Bitmap[] getUpcomingMonstersBitmaps() {
        return mBitmaps.halfSimpleMonsters;
    }

    /**
     * Example: with a move limit of 20 and progress 20 the difference is 0, so the goal is
     * advanced only for a TIME goal; the activity is notified in every case.
     */
    public void advanceLevel() {
        // The goal is not advanced once progress equals the move limit, except for TIME goals.
        if(mLevel.getMoveLimit()-mLevel.getProgress()!=0||mLevel.getType()==GoalType.TIME){
            mLevel.advance();
        }
        perform();
    }

    public void dismissTutorialStep() {
        // Drops the current step; the next frame shows the following step, or hides the tutorial
        // if the queue is now empty.
        mTutorialSteps.poll();
    }

    public Tool getTutorialSuperPower() {
        // Returns null when no step is pending, otherwise the super-power type of the head step.
        TutorialStep step = mTutorialSteps.peek();
        return step == null ? null : step.getSuperPowerType();
    }

    public void resetSuperPowerAnimation() {
        mIsSuperPowerAnimationStarted = false;
    }

    /**
     * reset the view state and clear all running animations
     */
    public void resetState(){
        // Deselecting here also starts the delayed death-line reset when that tool was chosen, and
        // clearAll drops animations left over from the previous level.
        setSuperPowerSelected(false);
        mIsGameOver = false;
        mDontSwap = false;
        mShowHints = false;
        mIsSuperPowerAnimationStarted = false;
        AnimationPool.clearAll();
    }

    /**
     * redraw the view every 25 milliseconds
     */
    public void startRedrawTimer() {
        // The null check keeps a single timer; postInvalidate is used because the TimerTask runs
        // on the timer's own thread, not the UI thread.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    postInvalidate();
                }
            }, 0, 25);
        }
    }

    public void stopRedrawTimer() {
        // A cancelled java.util.Timer cannot be rescheduled, so the field is nulled to let
        // startRedrawTimer create a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted in this order: optional dim, grid lines, the zoomed exit cell,
        // borders and cell backgrounds, escape arrows, move hints, upcoming monsters, monsters,
        // super-power overlay, tutorial and animations, so each covers the ones before it. Row x
        // maps to the vertical axis and column y to the horizontal one.
        super.onDraw(canvas);
        // do not display anything until the necessary bitmaps are set
        if (mLoading) return;
        // Moves the canvas so board cell (0, 0) is at the origin; the matching translate at the
        // end of the method undoes it without save and restore.
        canvas.translate(mStartX, mStartY);
        // For the death line the dim is drawn before the board, so only the surroundings darken
        // while cells and the line stay bright.
        if(mIsSuperPowerSelected && mSelectedTool == Tool.DEATH_LINE){
            mDimmedPaint.setAlpha(125);
            drawDimmedOverlay(canvas);
        }
        canvas.save();
        // Grid lines are shifted by one border width relative to everything else, which offsets
        // them from the borders painted afterwards.
        canvas.translate(mBorderWidth, mBorderWidth);
        for (int i = 0; i < 9;  i++) {
            for (int j = 0; j < 9; j++) {
                if (mBoard.getCellAt(i, j) != Monster.INVISIBLE) {
                    drawCellGridLines(canvas, i, j, mHintPosition, mGridLinePaint);
                }
            }
        }
        canvas.restore();

        // The stretched exit cell is drawn before the cell backgrounds so the board cells paint
        // over its overlapping edge.
        drawZoomedCell(canvas, mHintPosition);

        List<Monster> cells = mBoard.getUpcomingCells();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (mBoard.getCellAt(i, j) != Monster.INVISIBLE) {
                    drawCellBorders(canvas, i, j, mHintPosition, mBorderPaint);
                    canvas.drawBitmap(mBitmaps.cell, j*mSize, mSize*i, null);
                }
            }
        }

        if(mHintPosition!=null){
            // A hint column of -1 lies left of the board: the canvas is turned 180 degrees around
            // the hint row's centre on the board's left edge and shifted one cell so the arrows
            // point the other way, then the shift and rotation are undone in reverse order.
            if(mHintPosition.getY()==-1){
                canvas.rotate(-180, 0, mHintPosition.getX()*mSize+mSize/2f);
                canvas.translate(mSize,0);
                canvas.drawBitmap(mBitmaps.escapeArrows, mHintPosition.getY() * mSize - mSize / 2f, mHintPosition.getX() * mSize + mSize / 2f - mBitmaps.escapeArrows.getHeight() / 2f, null);
                canvas.translate(-mSize,0);
                canvas.rotate(180, 0, mHintPosition.getX()*mSize+mSize/2f);
            }else {
                // Otherwise the arrows start half a cell left of the hint column and are centred
                // vertically on its row; for column 9 they straddle the board's right edge.
                canvas.drawBitmap(mBitmaps.escapeArrows, mHintPosition.getY() * mSize - mSize / 2f, mHintPosition.getX() * mSize + mSize / 2f - mBitmaps.escapeArrows.getHeight() / 2f, null);
            }
        }

        // makeMove is asked for each of the 81 cells every frame while hints are on, and each
        // reachable cell is tinted in the dragged monster's colour at alpha 100.
        if (mShowHints) {
                int x = mDragStartPoint.getX();
                int y = mDragStartPoint.getY();
                mHintPaint.setColor(ColorPalette.colorAt(mColor));

                mHintPaint.setAlpha(100);
                for(int i = 0; i < 9;  i++){
                    for(int j = 0;j < 9; j++){
                        int left = j * mSize;
                        int top = mSize * i;

                        if(mBoard.makeMove(x, y, i, j).getPath() != null){
                            canvas.drawRect(left, top, left + mSize, top + mSize, mHintPaint);
                        }
                    }
                }
        }

        // Upcoming monsters use half-size sprites shifted a quarter cell right and down so they
        // sit centred; with mSize 100 a cell at row 2 column 3 is drawn at (325, 225).
        for (Monster c : cells) {
            mPaint.setColor(ColorPalette.colorAt(c.getSpriteIndex()));
            mPaint.setAlpha(150);
            canvas.save();
            canvas.drawBitmap(mBitmaps.halfSimpleMonsters[c.getSpriteIndex()-1],c.getY()*mSize+mSize*.25f, c.getX()*mSize+mSize*.25f, mPaint);
            canvas.restore();
        }

        mPaint.setAlpha(255);

        // The factor drops by 0.01 per frame to 0.8, the step flips and it climbs back to 1, where
        // it is pinned for TIME_TO_BLINK frames before the step flips again, a cycle of roughly 50
        // frames.
        mPulsatingFactor -= mPulsatingAnimationStep*0.01;
        if (mPulsatingFactor <= 0.8) {
            mPulsatingAnimationStep = -mPulsatingAnimationStep;
        } else if (mPulsatingFactor >= 1f) {
            if (mBlinkCounter <= 0) {
                mBlinkCounter = TIME_TO_BLINK;
                mPulsatingAnimationStep = -mPulsatingAnimationStep;
            } else {
                mPulsatingFactor = 1;
                mBlinkCounter--;
            }
        }

        // Every position is passed to drawCell, which skips empty and invisible cells and draws a
        // big monster only from its top-left cell.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                drawCell(canvas, i, j);
            }
        }
        if (mIsSuperPowerSelected) {
            final int X = mCursorPosition.getX();
            final int Y = mCursorPosition.getY();
            // Touch is re-enabled on every frame with a selected power; only the brush tutorial
            // branch below turns it off again within the same frame.
            mAllowTouch = true;
            switch (mSelectedTool) {
                case HAMMER: {
                    // hammer draws the selected 3x3 block over the dimmed board, then the cursor
                    if (!mIsTutorialPhase) drawDimmedOverlay(canvas);
                    int startX = X - 1;
                    for (int i = startX; i <= X + 1; i++) {
                            for (int j = Y - 1; j <= Y + 1; j++) {
                                if (i < 9 && i >= 0 && j >= 0 && j < 9) {
                                    drawCell(canvas, i, j);
                                }
                            }
                    }

                    canvas.drawBitmap(mBitmaps.square, (Y-1)*mSize, startX*mSize, null);
                    break;
                }
                case SNIPER: {
                    if (!mIsTutorialPhase) drawDimmedOverlay(canvas);
                    // The aim's top-left is half a cell above and left of the targeted cell.
                    float centerX = (Y - 0.5f) * mSize;
                    float centerY = (X - 0.5f) * mSize;

                    // For a big monster the star is centred on its whole block instead of the
                    // touched cell. Each extra unit of getBlockSize shifts it half a cell, so 2 adds
                    // 0.5 cell and 3 adds 1 cell.
                    if (mBoard.getCellAt(X, Y).getType() == CellType.BIG) {
                        BigMonster big = (BigMonster) mBoard.getCellAt(X, Y);
                        centerY = (int) ((big.getX() - 0.5f) * mSize + mSize * ((double) big.getBlockSize() / 2 - 0.5));
                        centerX = (int) ((big.getY() - 0.5f) * mSize + mSize * ((double) big.getBlockSize() / 2 - 0.5));
                    }
                    // Only the targeted monster is redrawn above the dim; drawCell draws a big
                    // monster from its own top-left cell here because a power is selected.
                    Monster m = mBoard.getCellAt(X, Y);
                    if (m != Monster.INVISIBLE && m!= Monster.EMPTY) {
                        drawCell(canvas, m.getX(), m.getY());
                    }
                    canvas.drawBitmap(mBitmaps.aim, centerX, centerY, null);
                    break;
                }
                case BRUSH: {
                    if (!mIsTutorialPhase) drawDimmedOverlay(canvas);

                    // Brush: every cell findMatchingCells returns for the monster under the cursor
                    // is redrawn above the dim, the same set setBrushColor later paints.
                    for (Monster c : mBoard.findMatchingCells(mBoard.getCellAt(X, Y), true)) {
                        drawCellObject(canvas, c);
                    }
                    TutorialStep tutStep = mIsTutorialPhase ? mTutorialSteps.peek() : null;

                    // during an ONLY_TEXT tutorial step the brushes are shown with the tutorial,
                    // otherwise the brush buttons are disabled while a tutorial step is pending
                    if (mIsTutorialPhase && mActivity.isBrushesVisible() && tutStep != null && tutStep.getType() == TutorialStep.StepType.ONLY_TEXT) {
                        drawDimmedOverlay(canvas);
                        mActivity.shakeFirstBrush();
                        mActivity.showTutorial();
                        mAllowTouch = false;
                        break;
                    } else if(mActivity.isBrushesVisible() && tutStep != null && tutStep.getType() != TutorialStep.StepType.ONLY_TEXT){
                        mActivity.setBrushEnabled(false);
                    }

                    break;
                }
                case DEATH_LINE: {
                    canvas.drawPath(mDeathPath, mDeathLineColors[4]);
                    canvas.drawPath(mDeathPath, mDeathLineColors[3]);
                    canvas.drawPath(mDeathPath, mDeathLineColors[2]);
                    canvas.drawPath(mDeathPath, mDeathLineColors[1]);
                    canvas.drawPath(mDeathPath, mDeathLineColors[0]);

                    // Remaining length as a 0 to 10 counter using integer division; with a maximum
                    // of 1000 and a length of 250 it shows 10 - 2500 / 1000 = 8.
                    int num = 10 - mDeathLineLength * 10 / mDeathLineMaxLength;
                    String s = Integer.toString(num < 0 ? 0 : num);

                    // The counter is drawn half a cell right and below the line's last point, and
                    // only once a line has been started.
                    if (mLineStartX != 0 && mLineStartY != 0) {
                        canvas.drawText(s, mLineStartX + mSize / 2f, mLineStartY + mSize / 2f, mTextPaint);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if(mIsTutorialPhase){
            // The head step is read on every frame; showTutorial is called each time, and an empty
            // queue hides the tutorial instead.
            TutorialStep step = mTutorialSteps.peek();
            if(step!=null) {
                mActivity.showTutorial();
                String desc;

                // The tutorial arrow is kept only for SUPER_POWER steps.
                if(!step.getType().equals(TutorialStep.StepType.SUPER_POWER)){
                    mActivity.removeTutorialArrow();
                }
                switch (step.getType()) {
                    case DRAW:
                        // DRAW steps dim everything outside the box around their positions and
                        // redraw those cells above the dim.
                        desc = step.getDescriptions()[0];
                        drawDimmedAround(canvas, step.getPositions());
                        for(Point p : step.getPositions()) {
                            drawCell(canvas, p.getX(), p.getY());
                        }
                        break;
                    case SUPER_POWER:
                        System.out.println("Tutorial__ mIsSuperPowerAnimationStarted = " + mIsSuperPowerAnimationStarted);
                        // On the first frame the icon animation starts and the positions are
                        // stored for selectSuperPower; later frames show the arrow and leave desc
                        // null so the text stays unchanged.
                        if (!mIsSuperPowerAnimationStarted) {
                            mActivity.animateSuperPowerIcon(step.getSuperPowerType());
                            desc = step.getDescriptions()[mStage];
                            mUnmasks = step.getPositions();
                            mIsSuperPowerAnimationStarted = true;
                        } else {
                            mActivity.showTutorialArrow();
                            desc = null;
                        }
                        drawDimmedOverlay(canvas);
                        break;
                    case ONLY_TEXT:
                        // Text-only steps allow touch so each tap can advance to the next
                        // description.
                        mAllowTouch = true;
                        desc = step.getDescriptions()[mStage];
                        break;
                    case TOUCH: {
                        desc = step.getDescriptions()[mStage];

                        Point tapCell = step.getPositions()[mStage];
                        final ArrayList<Point[]> skips = step.getPositionGroups();
                        // The unmask array holds the tap cell first and then this stage's group
                        // when the group exists and starts with a non-null point; a group of two
                        // points gives an array of three.
                        Point[] unmaskCells = skips != null && skips.get(mStage) != null && skips.get(mStage).length > 0 && skips.get(mStage)[0] != null ? new Point[skips.get(mStage).length+1] : new Point[1];
                        unmaskCells[0] = tapCell;
                        if(skips != null) {
                            if(skips.get(mStage) != null && skips.get(mStage).length > 0 && skips.get(mStage)[0] != null) {
                                System.arraycopy(skips.get(mStage), 0, unmaskCells, 1, skips.get(mStage).length);
                            }
                            for(Point unmaskCell : unmaskCells) {
                                System.out.println("UNMASK__ unmaskCells = " + unmaskCell);
                            }
                        }

                        drawDimmedAround(canvas, unmaskCells);
                        final int tapX = tapCell.getX();
                        final int tapY = tapCell.getY();
                        int arrowWidth = mBitmaps.tutorialSquare.getWidth();

                        // these arrows are used in the tutorials, while they're being displayed
                        // the user can't select a super power
                        if (!mIsSuperPowerSelected) {
                            canvas.drawBitmap(mBitmaps.tutorialSquare,
                                    tapY * mSize - (arrowWidth - mSize) / 2f,
                                    tapX * mSize - (arrowWidth - mSize) / 2f,
                                    null);
                        }
                        canvas.save();
                        // The hand is scaled around the tap cell's centre by the pulsating factor
                        // and drawn 0.8 cell right and below, so it appears to press the cell's
                        // lower right.
                        canvas.scale(mPulsatingFactor, mPulsatingFactor, tapY * mSize + mSize / 2f, tapX * mSize + mSize / 2f);
                        canvas.drawBitmap(mBitmaps.tutorialHand,
                                tapY * mSize + mSize * .8f,
                                tapX * mSize + mSize * .8f,
                                null);
                        canvas.restore();
                        break;
                    }
                    case MOVE: {
                        // MOVE steps always show their first description; mStage here indexes the
                        // hand's path through the positions.
                        desc = step.getDescriptions()[0];
                        Point from = step.getPositions()[mStage];
                        // Stage 0, or the hand being within an eighth of a cell of the current
                        // point, snaps the hand to that point and targets the next one; past the
                        // last point the stage wraps to 0, so on the next frame the hand jumps
                        // back to the first point and the gesture loops.
                        if((mStage == 0) || (Math.abs(mMoveX - (from.getX() * mSize + mSize/2.5)) <= mSize/8.0 && Math.abs(mMoveY - (from.getY() * mSize + mSize/2.5)) <= mSize/8.0)) {
                            mMoveX = (from.getX()) * mSize + mSize/2.5f;
                            mMoveY = (from.getY()) * mSize + mSize/2.5f;
                            mStage += 1;
                            if (mStage >= step.getPositions().length) {
                                mStage = 0;
                            }
                        }

                        canvas.drawBitmap(mBitmaps.tutorialHand, mMoveY, mMoveX, null);
                        Point to = step.getPositions()[mStage];

                        // Targets sit 0.4 cell into the cell, matching where the hand is snapped.
                        int targetX = (int)(to.getX() * mSize + mSize/2.5f);
                        int targetY = (int)(to.getY() * mSize + mSize/2.5f);

                        // Each axis moves 5% of a cell per frame until within an eighth of a cell;
                        // with mSize 100 that is 5 px per frame and a 12.5 px stop distance.
                        if (Math.abs(mMoveX - targetX) > mSize/8.0){
                            if (mMoveX < targetX){
                                mMoveX = (float) (mMoveX + mSize * 0.05);
                            } else {
                                mMoveX = (float) (mMoveX - mSize * 0.05);
                            }
                        }

                        if (Math.abs(mMoveY - targetY) > mSize/8.0){
                            if (mMoveY < targetY){
                                mMoveY = (float) (mMoveY + mSize * 0.05);
                            } else if (mMoveY > targetY){
                                mMoveY = (float) (mMoveY - mSize * 0.05);
                            }
                        }

                        break;
                    }
                    default:
                        desc = null;
                        break;
                }
                // if I have to change the description, redraw the tutorial boxes
                if (desc != null && !desc.isEmpty() && !desc.equals(mTextView.getText().toString())) {
                    mTextView.setText(desc);
                    // A placement of 1 puts the text at the top. Any other value puts it at the bottom.
                    // With no placement for the stage the position is left unchanged.
                    if(step.getTextPlacements()!=null&&mStage < step.getTextPlacements().length){
                        if(step.getTextPlacements()[mStage] == 1){
                            positionTutorialUpper();
                        }else{
                            positionTutorialLower();
                        }
                    }

                }
            }else{
                mActivity.hideTutorial();
            }
        }

        // Running animations are drawn last, over the tutorial and every overlay.
        AnimationPool.drawAll(canvas);

        canvas.translate(-mStartX, -mStartY);
    }

    /**
     * Positions the tutorial text + arrow at the bottom of the screen
     */
    private void positionTutorialLower() {
        float startX = mStartX;
        float startY = mStartY+mSize*8;

        // Pivots at 0 make any scale or rotation of the views act around their top-left corners.
        mTextView.setPivotX(0);
        mTextView.setPivotY(0);

        mImageView.setPivotX(0);
        mImageView.setPivotY(0);

        mTextView.getLayoutParams().height = (int) (mSize*2.2f);
        mTextView.getLayoutParams().width = (int) (mTextView.getLayoutParams().height*2.521008f);
        mTextView.setX(startX+mSize*1.2f);
        mTextView.setY(startY);
        mImageView.setX(mTextView.getX()-mImageView.getLayoutParams().width*.6f);
        mImageView.setY(mTextView.getY()+mImageView.getLayoutParams().height*.7f);

    }

    /**
     * Positions the tutorial text + arrow at the top of the screen
     */
    private void positionTutorialUpper() {
        float startX = mStartX;
        float startY = mStartY+mSize*2;

        mTextView.setPivotX(0);
        mTextView.setPivotY(0);

        mImageView.setPivotX(0);
        mImageView.setPivotY(0);

        mTextView.getLayoutParams().height = (int) (mSize*2.2f);
        mTextView.getLayoutParams().width = (int) (mTextView.getLayoutParams().height*2.521008f);
        mTextView.setX(startX+mSize*1.2f);
        mTextView.setY(startY);
        mImageView.setX(mTextView.getX()-mImageView.getLayoutParams().width*.6f);
        mImageView.setY(mTextView.getY()+mImageView.getLayoutParams().height*.7f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // These values derive from mSize, so setViewSize has to run before the view is laid out;
        // the text is fitted so "100" spans 1.5 cells.
        mMinimumLineStep = mSize/4f;
        mDeathLineMaxLength = mSize * 10;
        fitTextSize(mTextPaint, (int) (mSize * 1.5f), "100");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        performClick();

        // Touch pixels are made board-relative; the int casts truncate toward zero, so a touch up
        // to one cell left or above the board still gives index 0, which is why the negative test
        // below uses the pixel values. Example: origin (50, 100), mSize 100, touch (275, 430)
        // gives row 3, column 2.
        float touchX = (e.getX() - mStartX);
        float touchY = (e.getY() - mStartY);

        int x = (int) (touchY / mSize);
        int y = (int) (touchX / mSize);

        // tutorial code, if a step is displayed this is run
        if (mIsTutorialPhase) {
            System.out.println("AllowTouch = " + mAllowTouch);
            // While the gate is closed every event is consumed, including ones the death line
            // would use.
            if (!mAllowTouch) return true;
            TutorialStep step = mTutorialSteps.peek();
            if(step != null){

                // The tutorial text is repositioned for the current stage on every touch as well
                // as when its text changes in onDraw.
                if(step.getTextPlacements()!=null&&mStage < step.getTextPlacements().length){
                    if(step.getTextPlacements()[mStage] == 1){
                        positionTutorialUpper();
                    }else{
                        positionTutorialLower();
                    }
                }
                switch (step.getType()) {
                    case DRAW:
                        // Any touch ends a DRAW step and is consumed, so it cannot move a monster.
                        mTutorialSteps.poll();
                        mStage = 0;
                        mSelected.setPosition(-1, -1);
                        return true;
                    case SUPER_POWER:
                        // The board ignores touches until the step is dismissed through
                        // dismissTutorialStep.
                        return true;
                    case ONLY_TEXT:
                        if(e.getAction() == MotionEvent.ACTION_DOWN){
                            // Each press shows the next description; with three descriptions the
                            // third press polls the step. The event then falls through to normal
                            // handling.
                            mStage++;
                            if(mStage >= step.getDescriptions().length){
                                mTutorialSteps.poll();
                                mStage = 0;
                            }
                            mSelected.setPosition(-1, -1);
                        }
                        break;
                    case TOUCH:
                        // A press on the expected cell advances the stage and records it in
                        // mSelected; a press elsewhere leaves mSelected unchanged and is consumed
                        // below unless it lands on the recorded cell.
                        if(e.getAction() == MotionEvent.ACTION_DOWN) {
                            Point p = step.getPositions()[mStage];
                            if (x == p.getX() && y == p.getY()) {
                                mStage++;
                                mSelected.setPosition(x, y);
                                if (mStage >= step.getPositions().length) {
                                    mTutorialSteps.poll();
                                    mStage = 0;
                                    mActivity.setBrushEnabled(true);
                                }
                            }
                        }else if(e.getAction() == MotionEvent.ACTION_UP){
                            // The release is redirected to the recorded cell so a finger that
                            // drifted still completes the tutorial tap.
                            x = mSelected.getX();
                            y = mSelected.getY();
                            mSelected.setPosition(-1, -1);
                            break;
                        }
                        // Presses and moves reach normal handling only over the recorded cell; all
                        // others are consumed.
                        if(x == mSelected.getX() && y == mSelected.getY()){
                            break;
                        }
                        return true;
                    default:
                        break;
                }
            }else{
                // With no steps left, a pending tutorial selection still redirects the next
                // release to that cell.
                if(mSelected.getX() != -1 && e.getAction() == MotionEvent.ACTION_UP){
                    x = mSelected.getX();
                    y = mSelected.getY();
                    mSelected.setPosition(-1, -1);
                }
            }
        }

        // The death line is fed before the bounds check so strokes that leave the board keep
        // extending and finishing.
        handleDeathLineTouch(e, x, y, touchX, touchY);

        // touches outside the board are only used by the death line
        if (touchX < 0 || touchY < 0) {
            return true;
        }

        // A blocked swap is consumed before any animation or selection logic runs.
        if (isSwapBlocked(e, x, y)) {
            return true;
        }

        // Dragging the good monster onto the exit's row outside the board is redirected to the
        // neighbouring board cell.
        Point dragCell = resolveTouchedCell(x, y, touchX);
        x = dragCell.getX();
        y = dragCell.getY();

        // No board interaction is accepted while any animation is queued or running.
        if(!AnimationPool.isIdle()){
            return true;
        }

        // do not allow to swap a big monster
        Monster touchedCell = mBoard.getCellAt(x, y);
        // Big monsters stay touchable when the hammer, sniper or brush is selected, since those
        // powers may target them.
        if(touchedCell !=null && touchedCell.getClass() == BigMonster.class && (!mIsSuperPowerSelected || mSelectedTool == Tool.DEATH_LINE)){
            return true;
        }

        // Returns true when a selected power consumed the event or the cell lies beyond row or
        // column 8.
        if (handleSuperPowerTouch(e, x, y)) {
            return true;
        }

        if (touchedCell == Monster.INVISIBLE) {
            return true;
        }

        // a cell is handled on touch down, or on release over another cell than the drag start or
        // over a killer, which fires on release even where the last drag started
        boolean isDown = e.getAction() == MotionEvent.ACTION_DOWN;
        boolean isReleasedElsewhere = e.getAction() == MotionEvent.ACTION_UP && mDragStartPoint != null
                && (mDragStartPoint.getX() != x || mDragStartPoint.getY() != y || touchedCell.getType() == CellType.KILLER);
        // handleCellTouch returns true when the touch must stop; false means a move or selection
        // was enqueued.
        if ((isDown || isReleasedElsewhere) && handleCellTouch(e, x, y)) {
            return true;
        }

        if (mIsTutorialPhase && e.getAction() == MotionEvent.ACTION_UP) {
            // After a tutorial release, touches are ignored for 20 ms.
            blockTouchBriefly();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setBitmaps(GameBitmaps bitmaps) {
        // Clearing the loading flag lets the next onDraw paint the board.
        mBitmaps = bitmaps;
        mLoading = false;
    }

    /**
     * Plays the animation for the chosen color
     * @param color
     */
    public void setBrushColor(int color) {
        // The target set is recomputed from the monster under the cursor, the same set highlighted
        // in onDraw; the paint bitmap index is color - 1, so colours start at 1.
        Monster selectedCell = mBoard.getCellAt(mCursorPosition.getX(), mCursorPosition.getY());
        EventLogger.logSuperpowerUse(Tool.BRUSH, getLevel().getLevelNumber());
        AnimationPool.enqueue(new PaintAnimation(this, mBoard, mSize, mBoard.findMatchingCells(selectedCell, true), mBitmaps.paint[color - 1], color));
        System.out.println("BRUSH__ " + color);
        invalidate();
    }

    /**
     * @param level
     */
    public void setLevel(Goal level) {
        // Resetting first clears selections and animations of the previous level; mHintPosition is
        // cleared and set again only when an escape goal is found.
        resetState();
        this.mLevel = level;
        if (level != null) {
            this.mBoard = level.getBoard();
            EscapeGoal e = null;
            mHintPosition = null;
            //get all the icons, if it has the "escape" icon, add the hint related stuff
            if (level.getIcons().contains(GoalIcon.ESCAPE)) {
                // Class equality is used, so only exact EscapeGoal or ComboGoal instances are
                // inspected; for a combo the first ESCAPE sub-goal supplies the positions.
                Class levelClass = level.getClass();
                if (levelClass == EscapeGoal.class) {
                    e = (EscapeGoal) level;
                } else if (levelClass == ComboGoal.class) {
                    for (Goal l : ((ComboGoal) level).getGoals()) {
                        if (l.getType() == GoalType.ESCAPE) {
                            e = (EscapeGoal) l;
                            break;
                        }
                    }
                }
                if (e != null) {
                    mHintPosition = e.getStartPosition();
                    mExitPosition = e.getExitPosition();
                }
            }
        }
    }

    private boolean handleSuperPowerTouch(MotionEvent e, int x, int y) {
        // Rows or columns of 9 and above end the touch here; negative coordinates were already
        // filtered in onTouchEvent.
        if (x < 9 && y < 9) {
            if(e.getAction() == MotionEvent.ACTION_MOVE && mIsSuperPowerSelected){
                switch (mSelectedTool){
                    case HAMMER:
                        // the hammer has to select a block of 3x3, change the coordinates in case they cause the selection to go out of bounds
                        if(x+1 >= 9){
                            x--;
                        }
                        if(y+1 >= 9){
                            y--;
                        }
                        x = x <= 0 ? x+1 : x;
                        y = y <= 0 ? y+1 : y;
                        // the selected coordinates are the ones in the middle of the hammer selection
                        mCursorPosition.setPosition(x, y);
                        break;
                    case SNIPER:
                        // The sniper aim simply follows the finger while dragging.
                        mCursorPosition.setPosition(x, y);
                        break;
                    default:
                        break;
                }
                // Move events are consumed whenever a power is selected, including the brush and
                // death line, which do nothing here.
                return true;
            }
            if (e.getAction() == MotionEvent.ACTION_DOWN && mIsSuperPowerSelected) {
                switch (mSelectedTool){
                    case HAMMER:
                        // The same clamping as for dragging, so a tap on an edge cell targets the
                        // nearest valid centre.
                        if(x+1 >= 9){
                            x--;
                        }
                        if(y+1 >= 9){
                            y--;
                        }
                        if(y <= 0){
                            y++;
                        }
                        if(x <= 0){
                            x++;
                        }
                        // a second tap in the same position launches the superpower
                        if(mCursorPosition.getX() == x && mCursorPosition.getY() == y){
                            // The animation receives mCursorPosition itself, and the cursor is
                            // left where it is.
                            EventLogger.logSuperpowerUse(Tool.HAMMER, getLevel().getLevelNumber());
                            AnimationPool.enqueue(new HammerAnimation(mActivity, this, mBoard, mSize, mCursorPosition));
                            break;
                        }
                        mCursorPosition.setPosition(x, y);
                        break;
                    case SNIPER: {
                        // The sniper fires only when the tap repeats the aimed cell and that cell
                        // holds a target other than empty, good or invisible; otherwise the aim
                        // moves to the tapped cell.
                        CellType type = mBoard.getCellAt(mCursorPosition).getType();
                        if(mCursorPosition.getX() == x && mCursorPosition.getY() == y && type != CellType.EMPTY && type != CellType.GOOD && type != CellType.INVISIBLE){
                            EventLogger.logSuperpowerUse(Tool.SNIPER, getLevel().getLevelNumber());
                            AnimationPool.enqueue(new SniperAnimation(this, mBoard, mSize, mCursorPosition));
                            break;
                        }
                        mCursorPosition.setPosition(x, y);
                        break;
                    }
                    case BRUSH: {
                        // Only a visible, active, ordinary monster can be picked for the brush;
                        // big, good, countdown-bomb and ice-block cells leave the cursor
                        // unchanged.
                        Monster nextMonster = mBoard.getCellAt(x, y);
                        CellType type = nextMonster.getType();
                        if(nextMonster != Monster.EMPTY && !nextMonster.isHidden() && !nextMonster.isStunned() && type != CellType.BIG && type != CellType.GOOD && type != CellType.COUNT_DOWN_BOMB && type != CellType.ICE_BLOCK){
                            mCursorPosition.setPosition(x, y);
                            mActivity.setSkippedBrush(nextMonster.getSpriteIndex());
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Redraws at once so the new cursor shows without waiting for the timer.
                invalidate();
                return true;
            }
            // Other actions, such as release, are consumed only while a power is selected, so
            // without one the touch continues to cell handling.
            return mIsSuperPowerSelected;
        }
        return true;
    }

    private boolean isSwapBlocked(MotionEvent e, int x, int y) {
        // mDontSwap is set only after mDragStartPoint, so the start point is available whenever
        // the check reaches it.
        Monster m = mBoard.getCellAt(x, y);
        // A Manhattan distance of 1 means an orthogonal neighbour: from (4,4) a drag over an
        // occupied (4,5) is refused, while (5,5), at distance 2, is not.
        if (mDontSwap && e.getAction() == MotionEvent.ACTION_MOVE && m != Monster.EMPTY && m != Monster.INVISIBLE
                && Math.abs(x - mDragStartPoint.getX()) + Math.abs(y - mDragStartPoint.getY()) == 1) {
            Toast.makeText(getContext(), "don't swap", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public void setViewSize(int x, int y){
        mViewWidth = x;
        mViewHeight = y;
        // Example: a 1080 x 1920 view gives mSize 108, a 972 px board, a horizontal origin of 54
        // and a vertical origin of (1920 - 972) / 3 = 316, leaving twice as much room below the
        // board as above.
        mSize = (int) (Math.min(x,y)/ 10d);
        mStartX = (x-mSize*9)/2f;
        mStartY = (y-mSize*9)/ 3f;
    }

    public void startTutorial(TextView textView, ImageView imageView){
        // mLevel must already be set; level 3 reads its steps from tutorialLevels/3.txt in the
        // assets.
        mIsTutorialPhase = true;
        mTextView = textView;
        mImageView = imageView;
        if(mActivity != null) {
            AssetManager assetManager = mActivity.getAssets();
            if (assetManager != null) {
                String tutorialPath = "tutorialLevels";
                String fileName = Integer.toString(mLevel.getLevelNumber());
                fileName = fileName.concat(".txt");
                mTutorialSteps = LevelLoader.readTutorialSteps(assetManager, tutorialPath.concat(File.separator).concat(fileName));
            }
        }
    }

    public void selectSuperPower(Tool tool, boolean selected) {
        // Selecting is refused while animations run, but a deselection always proceeds.
        if (!AnimationPool.isIdle() && selected) {
            return;
        }
        // Runs before mSelectedTool is replaced, so deselection sees the previous tool; after a
        // death line the delayed clear only takes effect if the tool below is EMPTY_TYPE.
        setSuperPowerSelected(selected);
        // The cursor starts at a position findSelectablePosition picks, using the last tutorial
        // positions, or at the centre (4,4) when none is returned.
        mCursorPosition = mBoard.findSelectablePosition(mUnmasks);
        mSelectedTool = tool;
        if (mCursorPosition == null) {
            mCursorPosition = new Point(4, 4);
        }
        switch (tool) {
            case HAMMER: {
                int x = mCursorPosition.getX();
                int y = mCursorPosition.getY();
                // keep the 3x3 hammer selection inside the board
                if (x + 1 >= 9) {
                    x--;
                }
                if (y + 1 >= 9) {
                    y--;
                }
                y = y <= 0 ? y + 1 : y;
                x = x <= 0 ? x + 1 : x;
                mCursorPosition.setPosition(x, y);
                break;
            }
            case BRUSH:
                // Tells the activity which brush to skip, based on the sprite index at the
                // starting cursor.
                mActivity.setSkippedBrush(mBoard.getCellAt(mCursorPosition).getSpriteIndex());
                break;
            case DEATH_LINE:
                // The death line starts empty: no path, no start point and no crossed cells.
                mDeathPath.close();
                mDeathPath.reset();
                mLineStartX = 0;
                mLineStartY = 0;
                mDeathLineCells.clear();
                break;
            default:
                break;
        }
        if (selected) {
            mActivity.onSuperPowerSelected();
            // Selecting a power drops a pending monster selection so its animation does not
            // linger.
            if (mDontSwap) {
                AnimationPool.remove(mLastAnimation);
                mDontSwap = false;
            }
        } else {
            mActivity.setSuperPowerActive(false);
        }
    }

    /**
     * True when the neighbours to the right, below and diagonally below-right (side true) or to
     * the right, above and above-right (side false) are all invisible or off the board, which
     * marks an outer corner whose border must be extended.
     */
    private boolean isClearSideBelow(int x, int y, boolean side) {
        if(side) {
            return (mBoard.getCellAt(x, y + 1) == Monster.INVISIBLE || !Board.inBounds(x, y + 1))
                    && (mBoard.getCellAt(x + 1, y) == Monster.INVISIBLE || !Board.inBounds(x + 1, y))
                    && (mBoard.getCellAt(x + 1, y + 1) == Monster.INVISIBLE || !Board.inBounds(x + 1, y + 1));
        }else{
            return (mBoard.getCellAt(x, y + 1) == Monster.INVISIBLE || !Board.inBounds(x, y + 1))
                    && (mBoard.getCellAt(x - 1, y) == Monster.INVISIBLE || !Board.inBounds(x - 1, y))
                    && (mBoard.getCellAt(x - 1, y + 1) == Monster.INVISIBLE || !Board.inBounds(x - 1, y + 1));
        }
    }

    /**
     * Called with the canvas shifted by mBorderWidth, so these lines sit offset from the borders
     * drawn later.
     */
    private void drawCellGridLines(Canvas canvas, int x, int y, Point hint, Paint paint) {
        float startDrawX, endDrawX;
        // case for the RIGHT side
        // check whether to draw a line here
        if (isBlockedCell(x, y+1, hint)) {
            // The right-side line runs from the row's bottom to its top, lifted by a border width;
            // it reaches two border widths lower when the lower-right corner is clear.
            startDrawX = isClearSideBelow(x, y, true) ? mBorderWidth *2f : 0;
            canvas.drawLine((y + 1) * mSize + mBorderWidth/2f, (x + 1) * mSize + startDrawX - mBorderWidth, (y + 1)* mSize+mBorderWidth/2f, x * mSize - 0f - mBorderWidth, paint);
        }

        // need to check the cell below before drawing the line
        if (isBlockedCell(x+1, y, hint)) {
            startDrawX = 0;

            // check if I should add padding for the right side
            if (Board.inBounds(x+1, y+1) && mBoard.getCellAt(x+1, y+1) != Monster.INVISIBLE && Board.inBounds(x+1, y) && mBoard.getCellAt(x+1, y) == Monster.INVISIBLE) {
                endDrawX = -mBorderWidth;
            } else if (!Board.inBounds(x, y+1) && (mExitPosition == null || mExitPosition.getX() != x || mExitPosition.getY() != y)) {
                endDrawX = mBorderWidth;
            } else if (mBoard.getCellAt(x, y+1) != Monster.INVISIBLE) {
                endDrawX = 0;
            } else {
                endDrawX = mBorderWidth;
            }

            // check if I should add padding for the left side
            if (mBoard.getCellAt(x+1, y) == Monster.INVISIBLE && Board.inBounds(x+1, y-1) && mBoard.getCellAt(x+1, y-1) != Monster.INVISIBLE) {
                startDrawX = mBorderWidth * -2f;
            }

            canvas.drawLine(y * mSize - startDrawX - mBorderWidth, (x+1) * mSize + mBorderWidth/2f, (y + 1) * mSize + endDrawX - mBorderWidth , (x+1) * mSize + mBorderWidth/2f, paint);
        }
    }

    /**
     * Called after every finished game animation: refills a board left without movable monsters,
     * then redraws.
     */
    public void updateBoardView() {
        // postInvalidate lets this run from a non-UI thread.
        refillBoardIfEmpty();
        postInvalidate();
    }

    /**
     * The activity refreshes its score display.
     */
    public void notifyScoreChanged() {
        mActivity.perform();
    }

    public void refillBoardIfEmpty() {
        // Clear-board levels are never refilled, since an empty board is their objective. The
        // board is refilled only once it has settled: no monster held, no effect still running.
        if (AnimationPool.isQueueEmpty() && !AnimationPool.hasSpecialAnimation()
                && mBoard.getMonsterCount() == 0 && mLevel.getType() != GoalType.CLEAR_BOARD && !mLevel.isSatisfied()) {
            mBoard.refill();
        }
    }

    /**
     * Returns null for empty and invisible cells, which handleCellTouch treats as nothing to move;
     * sprite arrays are indexed by sprite index minus one, and types without their own case,
     * including BIG, use the simple monster sprites.
     */
    public Bitmap getCellBitmap(Monster m) {
        Bitmap bitmap;
        switch (m.getType()) {
            case EMPTY:
            case INVISIBLE:
                bitmap = null;
                break;
            case COUNT_DOWN_BOMB: {
                int countdown = ((BombCell) m).getCountdown();
                // A countdown of 3 uses countDownBombs[2]. A countdown of 0 also uses countDownBombs[0].
                bitmap = mBitmaps.countDownBombs[countdown != 0 ? countdown - 1 : countdown];
                break;
            }
            case KILLER:
                bitmap = mBitmaps.killerMonsters[m.getSpriteIndex() - 1];
                break;
            case HORIZONTAL_BOMB:
                System.out.println("COLOR___ " + m.getSpriteIndex());
                bitmap = mBitmaps.horizontalBombs[m.getSpriteIndex() - 1];
                break;
            case VERTICAL_BOMB:
                System.out.println("COLOR___ " + m.getSpriteIndex());
                bitmap = mBitmaps.verticalBombs[m.getSpriteIndex() - 1];
                break;
            case GOOD:
                bitmap = mBitmaps.goodMonster;
                break;
            case BOMB:
                bitmap = mBitmaps.bombMonsters[m.getSpriteIndex() - 1];
                break;
            case TIME:
                bitmap = mBitmaps.timeMonsters[m.getSpriteIndex() - 1];
                break;
            case ICE_BLOCK:
                bitmap = mBitmaps.iceBlock;
                break;
            default:
                bitmap = mBitmaps.simpleMonsters[m.getSpriteIndex() - 1];
                break;
        }
        return bitmap;
    }

    private void startDeathLine(float x, float y) {
        // A fresh path begins at the touch; the sound starts only when no length has been drawn,
        // so restarting the path mid-stroke does not restart it.
        mDeathPath.reset();
        mDeathPath.moveTo(x, y);
        mLineStartX = x;
        mLineStartY = y;
        if (mDeathLineLength == 0) {
            SoundManager.playSound(R.raw.death_line, -1);
        }
    }

    /**
     * @return true if the touch must not be processed any further
     */
    private boolean handleCellTouch(MotionEvent e, int x, int y) {
        Monster m = mBoard.getCellAt(x, y);
        if (m == null) {
            return true;
        }

        CellType type = m.getType();

        // handle stopping events
        if (m.isFrozen() || m.isHidden() || m.isStunned() || type == CellType.BIG || type == CellType.ICE_BLOCK
                || m.getCooldown() > 0) {
            return true;
        }

        // A drag can only begin on a monster; pressing an empty cell first does nothing.
        if (mDragStartPoint == null) {
            if (m == Monster.EMPTY) {
                return true;
            } else {
                mDragStartPoint = new Point(x, y);
                mDragCell = mBoard.getCellAt(x, y);
                mColor = mBoard.getCellAt(mDragStartPoint).getSpriteIndex();
            }
        }

        mShowHints = false;
        // Any further touch removes the previous selection animation; it is re-enqueued only if
        // the move below finds no path.
        if (mDontSwap) {
            AnimationPool.remove(mLastAnimation);
        }
        int startX = mDragStartPoint.getX();
        int startY = mDragStartPoint.getY();

        //get the type of the monster being moved, not the empty cell
        Monster moved;
        // On an empty target the monster that moves is the one at the drag start; if the empty
        // cell is the start itself, moved stays EMPTY and getCellBitmap returns null, ending the
        // touch.
        if (m == Monster.EMPTY) {
            if (startX == x && startY == y) {
                moved = m;
            } else {
                moved = mBoard.getCellAt(startX, startY);
                type = moved.getType();
            }
            if (e.getAction() == MotionEvent.ACTION_UP) {
                mDontSwap = false;
            }
        } else {
            moved = m;
        }
        //fetch the corresponding monster picture
        Bitmap bitmap = getCellBitmap(moved);
        if (bitmap == null) {
            return true;
        }
        // if I'm releasing on the exit cell with the good monster
        boolean escapes = mExitPosition != null && x == mExitPosition.getX() && y == mExitPosition.getY() && mDragCell.getType() == CellType.GOOD;
        // A release on an empty cell asks the board for a path; with none, the selection comes
        // back, hints are shown and swaps stay blocked.
        if (m == Monster.EMPTY && e.getAction() == MotionEvent.ACTION_UP) {
            List<Point> points = mBoard.makeMove(startX, startY, x, y).getPath();
            if (points == null) {
                mShowHints = true;
                mDontSwap = true;
                AnimationPool.enqueue(mLastAnimation);
                return true;
            }
            AnimationPool.enqueue(new MonsterMovementAnimation(this, mBoard, mSize, mDragStartPoint, new Point(x, y), points, bitmap, mHintPosition, escapes));
            mDontSwap = false;
        } else if (m != Monster.EMPTY) {
            // if I'm in death line mode, don't allow to activate the selection animation/throw out a killer monster
            if(mIsSuperPowerSelected && mSelectedTool == Tool.DEATH_LINE){
                return true;
            }
            // A killer monster fires only on release, through the deferred queue, and is never
            // selected for dragging.
            if(type == CellType.KILLER){
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    AnimationPool.enqueueDeferred(new KillerAnimation(this, mBoard, mSize, new Point(x, y)));
                }
                return true;
            }
            // A touched monster becomes the new drag start and blocks swaps; normal monsters use
            // their own selected sprite, other types the light effect over their bitmap.
            mDragStartPoint.setPosition(x, y);
            mDragCell = mBoard.getCellAt(x, y);
            mColor = mBoard.getCellAt(mDragStartPoint).getSpriteIndex();
            mDontSwap = true;
            if (type == CellType.NORMAL) {
                mLastAnimation = new MonsterSelectedAnimation(this, mBoard, mSize, x, y, mBitmaps.monsterSelected[m.getSpriteIndex() - 1]);
            } else {
                mLastAnimation = new MonsterSelectedAnimation(this, mBoard, mSize, x, y, bitmap, mBitmaps.superMonstersLight);
            }
            AnimationPool.enqueue(mLastAnimation);
        }
        return false;
    }

    private void handleDeathLineTouch(MotionEvent e, int x, int y, float touchX, float touchY) {
        // Crossed cells are recorded only for touches inside the board that enter a new,
        // non-empty, visible cell.
        if (mIsSuperPowerSelected && mSelectedTool == Tool.DEATH_LINE) {
            if (touchX > 0 && touchY > 0) {
                if (mLastTouchedCell.getX() != x || mLastTouchedCell.getY() != y) {
                    Monster hitCell = mBoard.getCellAt(x, y);
                    if (hitCell != null && hitCell != Monster.EMPTY && hitCell != Monster.INVISIBLE) {
                        mDeathLineCells.add(new Point(x, y));
                    }
                }
                mLastTouchedCell.setPosition(x, y);
            }
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDeathLine(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Reaching the maximum length ends the line during the drag, as a release
                    // would.
                    if (mDeathLineLength >= mDeathLineMaxLength) {
                        finishDeathLine();
                        break;
                    }
                    // A line not yet started, for example after a power was selected by tapping,
                    // begins at the current point.
                    if (mLineStartX == 0 || mLineStartY == 0) {
                        startDeathLine(touchX, touchY);
                    } else {
                        extendDeathLine(touchX, touchY);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishDeathLine();
                    break;
            }
        }
    }

    /**
     * When the good monster is dragged over the exit, the target cell is moved next to the exit
     */
    private Point resolveTouchedCell(int x, int y, float touchX) {
        // Triggered on the hint row when the finger is on the hint cell or past either side of the
        // board; e.g. hint (3,9) and a touch right of the board gives column 9, redirected to
        // column 8.
        if (mHintPosition != null && x == mHintPosition.getX() && (y == mHintPosition.getY() || touchX < 0 || touchX > mSize * 9)) {
            if (mDragCell != null && mDragCell.getType() == CellType.GOOD) {
                if (y >= 9) {
                    y = mHintPosition.getY() - 1;
                } else {
                    y = mHintPosition.getY() + 1;
                }
            }
        }
        return new Point(x, y);
    }

    /**
     * return true if the block is out of board or invisible
     * @param x
     * @param y
     * @return
     */
    private boolean isBlockedCell(int x, int y, Point hint) {
        // Off-board positions count as blocked except the hint position, so borders and grid lines
        // stay open toward the exit.
        return ((!Board.inBounds(x, y) && !(hint != null && hint.getX() == x && hint.getY() == y)) || mBoard.getCellAt(x, y) == Monster.INVISIBLE);
    }

    private boolean isClearSideAbove(int x, int y, boolean side) {
        if(side) {
            // With no cell to the left and the cell above off the board or invisible, the top-left
            // corner is treated as clear without checking the diagonal.
            if (!Board.inBounds(x, y-1) && (!Board.inBounds(x-1, y) || mBoard.getCellAt(x-1, y) == Monster.INVISIBLE)) {
                return true;
            }
            return (mBoard.getCellAt(x, y-1) == Monster.INVISIBLE || !Board.inBounds(x, y-1))
                    && (mBoard.getCellAt(x - 1, y-1) == Monster.INVISIBLE || !Board.inBounds(x - 1, y-1))
                    && (mBoard.getCellAt(x - 1, y) == Monster.INVISIBLE || !Board.inBounds(x-1, y));
        }else{
            // The side false variant checks left, below-left and below, which extends the bottom
            // end of the left border.
            return (mBoard.getCellAt(x, y-1) == Monster.INVISIBLE || !Board.inBounds(x, y-1))
                    && (mBoard.getCellAt(x + 1, y-1) == Monster.INVISIBLE ||  !Board.inBounds(x + 1, y-1))
                    && (mBoard.getCellAt(x + 1, y) == Monster.INVISIBLE||  !Board.inBounds(x + 1, y));
        }
    }

    /**
     * Borders are drawn only on sides facing a blocked neighbour. Where the adjacent sides are
     * blocked too, they are extended by mBorderWidth so outer corners close.
     */
    private void drawCellBorders(Canvas canvas, int x, int y, Point hint, Paint paint) {
        float startDrawX, endDrawX;
        float startDrawY, endDrawY;
        // case for the RIGHT side
        // check whether to draw a line here
        if (isBlockedCell(x, y+1, hint)) {
            // The right border is extended down when the lower-right corner is clear and up when
            // the upper-right corner is clear; it sits half a border width outside the cell edge.
            startDrawX = isClearSideBelow(x, y, true) ? mBorderWidth : 0;
            endDrawX = isClearSideBelow(x, y, false) ? mBorderWidth : 0;
            startDrawY = (x+1) * mSize + startDrawX;
            endDrawY = x * mSize - endDrawX;
            canvas.drawLine((y + 1) * mSize + mBorderWidth / 2f, startDrawY, (y + 1)* mSize+mBorderWidth/2f, endDrawY, paint);
        }
        // case for the LEFT side
        // check whether to draw a line here
        if (isBlockedCell(x, y - 1, hint)) {
            // The left border is extended up when the upper-left corner is clear and down when the
            // lower-left corner is clear.
            startDrawX = isClearSideAbove(x, y, true) ? mBorderWidth : 0;
            endDrawX = isClearSideAbove(x, y, false) ? mBorderWidth : 0;
            startDrawY = x * mSize - startDrawX;
            endDrawY = (x+1) * mSize + endDrawX;
            canvas.drawLine((y) * mSize - mBorderWidth/2f, startDrawY, (y)* mSize-mBorderWidth/2f, endDrawY, paint);
        }

        // need to check the cell below before drawing something
        if (isBlockedCell(x + 1, y, hint)) {
            // The bottom border is extended at an end only where the board itself ends to the left
            // or right.
            startDrawX = Board.inBounds(x, y-1) ? 0 : mBorderWidth;
            endDrawX = Board.inBounds(x, y+1) ? 0 : mBorderWidth;
            startDrawY = y * mSize - startDrawX;
            endDrawY = (y+1) * mSize + endDrawX;
            canvas.drawLine(startDrawY, (x+1) * mSize + mBorderWidth/2f, endDrawY , (x+1) * mSize + mBorderWidth/2f, paint);
        }

        // need to check the cell above before drawing something
        if (isBlockedCell(x - 1, y, hint)) {
            // add padding when there's no cell on the left and the upper right cell is missing or invisible
            endDrawX = (!Board.inBounds(x, y-1) && (!Board.inBounds(x-1, y+1) || mBoard.getCellAt(x-1, y+1) == Monster.INVISIBLE)) ? mBorderWidth : 0;
            // The top border starts exactly at the cell's left edge and can only be extended to
            // the right.
            startDrawY = y * mSize;
            endDrawY = (y+1) * mSize + endDrawX;
            canvas.drawLine(startDrawY, x * mSize - mBorderWidth/2f, endDrawY , x * mSize - mBorderWidth/2f, paint);
        }
    }

    private void drawZoomedCell(Canvas canvas, Point hint) {
        canvas.save();
        // The exit cell is stretched four times horizontally: for column -1 the translate and
        // scale map it to a strip from four cells left of the board up to one pixel past its left
        // edge; otherwise it spans four cells from the hint column, so column 9 extends past the
        // right edge. restore undoes every transform.
        if(hint != null){
            if(hint.getY() == -1){
                canvas.translate(-6*mSize+1, 0);
                canvas.scale(4, 1, -mSize * 2, hint.getX() * mSize );
                canvas.translate(mBorderWidth,mBorderWidth);
                drawCellGridLines(canvas, hint.getX(), -1, hint, mGridLinePaint);
                canvas.translate(-mBorderWidth, -mBorderWidth);

                drawCellBorders(canvas, hint.getX(), -1, hint, mBorderPaint);
                canvas.drawBitmap(mBitmaps.cell, -mSize, hint.getX() * mSize, null);
                canvas.translate(6*mSize, 0);
            }else {
                canvas.scale(4, 1, hint.getY() * mSize , hint.getX() * mSize );
                canvas.translate(mBorderWidth,mBorderWidth);
                drawCellGridLines(canvas, hint.getX(), hint.getY(), hint, mGridLinePaint);
                canvas.translate(-mBorderWidth, -mBorderWidth);
                drawCellBorders(canvas, hint.getX(), hint.getY(), hint, mBorderPaint);
                canvas.drawBitmap(mBitmaps.cell, hint.getY() * mSize, hint.getX() * mSize, null);
            }
        }

        canvas.restore();

    }


    private void drawCellObject(Canvas canvas, Monster m) {
        // Draws at the monster's stored position, which for big monsters is their top-left cell.
        drawCell(canvas, m.getX(), m.getY());
    }

    private void drawCell(Canvas canvas, int x, int y) {
        Monster m = mBoard.getCellAt(x, y);
        if (m == null || m == Monster.INVISIBLE || m == Monster.EMPTY) {
            return;
        }
        // Sprite indices 10, 11 and 12 get no base sprite here, only the flag overlays below.
        if(m.getSpriteIndex() != 10 && m.getSpriteIndex() != 11 && m.getSpriteIndex() != 12){
            Bitmap bitmap;
            switch(m.getType()){
                case COUNT_DOWN_BOMB: {
                    int time = ((BombCell) m).getCountdown();
                    // A countdown of 0 or less uses countDownBombs[0]; 2 uses countDownBombs[1].
                    bitmap = mBitmaps.countDownBombs[time > 0 ? time - 1 : 0];
                    break;
                }
                case KILLER:
                    bitmap = mBitmaps.killerMonsters[m.getSpriteIndex()-1];
                    break;
                case HORIZONTAL_BOMB:
                    bitmap = mBitmaps.horizontalBombs[m.getSpriteIndex()-1];
                    break;
                case VERTICAL_BOMB:
                    bitmap = mBitmaps.verticalBombs[m.getSpriteIndex()-1];
                    break;
                case GOOD:
                    bitmap = mBitmaps.goodMonster;
                    break;
                case BOMB:
                    bitmap = mBitmaps.bombMonsters[m.getSpriteIndex() - 1];
                    break;
                case TIME:
                    bitmap = mBitmaps.timeMonsters[m.getSpriteIndex()-1];
                    break;
                case ICE_BLOCK:
                    bitmap = mBitmaps.iceBlock;
                    break;
                case BIG: {
                    // draw this one only from its top left cell, or everywhere while a super power is selected
                    int x1 = m.getX();
                    int y1 = m.getY();
                    if ((x1 == x && y == y1) || mIsSuperPowerSelected) {
                        Bitmap bigBitmap;
                        BigMonster big = (BigMonster) m;
                        int blockSize = big.getBlockSize();
                        int health = big.getHitPoints();
                        // For example, health 1 selects bigMonsterLives2x2[1], health 2 selects bigMonsterLives2x2[3], and
                        // health 0 selects bigMonsterLives2x2[0].
                        if (blockSize == 2) {
                            int livesIndex = health*2;
                            bigBitmap = mBitmaps.bigMonsterLives2x2[livesIndex >= 1 ? livesIndex - 1 : 0];
                        }else{
                            // Health 3 selects bigMonsterLives3x3[2]; health 0 and 1 both select
                            // index 0. Returning here skips the overlays for big monsters.
                            bigBitmap = mBitmaps.bigMonsterLives3x3[health >= 1 ? health - 1 : 0];
                        }
                        canvas.drawBitmap(bigBitmap, y1 * mSize, x1 * mSize , null);
                    }
                    return;
                }
                default:
                    bitmap = mBitmaps.simpleMonsters[m.getSpriteIndex()-1];
                    break;
            }
            canvas.drawBitmap(bitmap, y * mSize, mSize * x, null);
        }

        // draw the overlays for the monster flags
        if (m.isFrozen()) {
            canvas.drawBitmap(mBitmaps.ice, y * mSize, mSize * x, null);
        }
        if (m.isHidden()) {
            canvas.drawBitmap(mBitmaps.stoneCracked, y * mSize, mSize * x, null);
        }
        if (m.isStunned()) {
            canvas.drawBitmap(mBitmaps.stone, y * mSize, mSize * x, null);
        }
        if (m.getCooldown()>0) {
            // A cooldown of 1 uses chains[0].
            Bitmap tileBitmap = mBitmaps.chains[m.getCooldown()-1];
            canvas.drawBitmap(tileBitmap, y * mSize, x * mSize, null);
        }
    }

    private void drawDimmedOverlay(Canvas canvas){
        // Drawn in board coordinates, so the rectangle starts at the view's top-left corner and
        // reaches past its right and bottom edges, covering the whole view.
        canvas.drawRect(-mStartX ,-mStartY, mViewWidth, mViewHeight, mDimmedPaint);
    }

    private void drawDimmedAround(Canvas canvas, Point[] cells){
        // The first point seeds the bounding box and must not be null, while later nulls are
        // skipped; an empty array draws no dim at all.
        if (cells.length > 0) {
            int l = cells.length;
            // top left - bottom right
            int TLx = cells[0].getX(), BRx = TLx;
            int TLy = cells[0].getY(), BRy = TLy;
            for(int i=0;i< l;i++){
                Point p = cells[i];
                if(p != null) {
                    int pX = p.getX();
                    int pY = p.getY();
                    if (pX < TLx) {
                        TLx = pX;
                    } else if (pX > BRx) {
                        BRx = pX;
                    }
                    if (pY < TLy) {
                        TLy = pY;
                    } else if (pY > BRy) {
                        BRy = pY;
                    }
                }
            }
            // Example: cells (2,3) and (4,5) give rows 2 to 5 and columns 3 to 6 exclusive, so a
            // hole of three by three cells stays undimmed.
            BRx++;
            BRy++;

            // draw four rectangles around what is bounded by the coordinates above to create
            // a table shaped hole
            // first upper rect
            canvas.drawRect(-mStartX,-mStartY, mViewWidth, mSize * TLx, mDimmedPaint);
            // second left rect (from border to upper Y coordinate)
            canvas.drawRect(-mStartX, TLx*mSize, TLy*mSize, mSize*BRx, mDimmedPaint);
            // third right rect
            canvas.drawRect(BRy*mSize, TLx*mSize, mViewWidth, mSize*BRx, mDimmedPaint);
            // fourth bottom rect
            canvas.drawRect(-mStartX, mSize*BRx, mViewWidth,mViewHeight, mDimmedPaint);

            // dim the empty and invisible cells inside the hole
            for (int x = TLx; x < BRx; x++) {
                for (int y = TLy; y < BRy; y++) {
                    if (mBoard.getCellAt(x, y).getType() == CellType.EMPTY || mBoard.getCellAt(x, y).getType() == CellType.INVISIBLE) {
                        canvas.drawRect(y * mSize, x * mSize, (y + 1) * mSize, (x + 1) * mSize, mDimmedPaint);
                    }
                }
            }
        }
    }

    /**
     * It measures the size of a string to find the most efficient text size
     * @param p
     * @param desiredWidth
     * @param text
     */
    private static void fitTextSize(Paint p, float desiredWidth, String text) {
        // Text width is taken to scale linearly with size: if "100" is 80 px wide at 48 and 150 px
        // is wanted, the size becomes 150 * 48 / 80 = 90.
        final float testTextSize = 48f;
        p.setTextSize(testTextSize);
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        float desiredTextSize = desiredWidth * testTextSize / bounds.width();
        p.setTextSize(desiredTextSize);
        System.out.println("TEXT__ " + desiredTextSize);
    }

    private void extendDeathLine(float x, float y) {
        final float dx = Math.abs(x - mLineStartX);
        final float dy = Math.abs(y - mLineStartY);
        // Moves shorter than the step on both axes are ignored; each accepted move draws to the
        // midpoint of the old and new points, smoothing the stroke.
        if (dx >= mMinimumLineStep || dy >= mMinimumLineStep) {
            mDeathPath.lineTo((mLineStartX + x)/2, (mLineStartY + y)/2);
            mLineStartX = x;
            mLineStartY = y;
            mDeathCirclePath.reset();
            mDeathCirclePath.addCircle(mLineStartX, mLineStartY, 30, Path.Direction.CW);
            mDeathCirclePath.quadTo(mLineStartX, mLineStartX, 500f, 1000f);
            // The length grows by one fixed step per accepted move, whatever distance was actually
            // covered.
            mDeathLineLength += mMinimumLineStep;
        }
    }

    private void finishDeathLine() {
        // The path is cleared first, then the crossed cells are animated, the power is deselected
        // with its delay, one death line is spent from the wallet and the activity refreshes its
        // counts.
        clearDeathLine();
        // animate the cells crossed by the death line
        AnimationPool.checkNewAnimationsForCells(this, mBoard, mSize, mDeathLineCells, true);
        setSuperPowerSelected(false);
        mLineStartX = 0;
        mLineStartY = 0;
        Wallet.useSuperPower(Tool.DEATH_LINE, 1);
        notifyActivity();
        invalidate();
        EventLogger.logSuperpowerUse(Tool.DEATH_LINE, getLevel().getLevelNumber());
    }

    /**
     * Selects or deselects the super power; the death line is deselected after a short delay
     * @param isSelected
     */
    private void setSuperPowerSelected(boolean isSelected) {
        // wait some time before resetting the death line
        if (mSelectedTool == Tool.DEATH_LINE && !isSelected) {
            // The tool becomes EMPTY_TYPE at once so death-line checks stop matching, while the
            // selected flag and the length are reset 100 ms later.
            mSelectedTool = Tool.EMPTY_TYPE;
            postDelayed(() -> {
                // a power chosen in the meantime stays selected
                if (mSelectedTool == Tool.EMPTY_TYPE) {
                    mIsSuperPowerSelected = false;
                }
                mDeathLineLength = 0;
            }, 100);
        } else {
            mIsSuperPowerSelected = isSelected;
        }
    }

    private void clearDeathLine() {
        mDeathPath.lineTo(mLineStartX, mLineStartY);
        mDeathCirclePath.reset();
        mDeathPath.reset();
        // Finishing a death line also completes a pending MOVE tutorial step.
        SoundManager.stopSound(R.raw.death_line);
        if (mIsTutorialPhase) {
            TutorialStep step = mTutorialSteps.peek();
            if (step != null && step.getType() == TutorialStep.StepType.MOVE) {
                mTutorialSteps.poll();
                mStage = 0;
            }
        }
    }

    /**
     * Prevent touch for 20 milliseconds
     */
    private void blockTouchBriefly() {
        // A new Timer thread re-enables touch after 20 ms, then ends.
        mAllowTouch = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mAllowTouch = true;
                timer.cancel();
            }
        }, 20);
    }

    private void showOutOfMovesDialog() {
        // The game-over flag makes this one-shot until resetState clears it.
        if (!mIsGameOver) {
            mIsGameOver = true;
            EventLogger.logLevelFailed(mLevel.getLevelNumber());
            new OutOfMovesDialog().show(mActivity.getFragmentManager(), "OutOfMovesDialog");
        }
    }

    private void completeLevel() {
        if (!mIsGameOver) {
            // Set before the dialog so repeated checks during the same frame cannot show it twice.
            mIsGameOver = true;
            showLevelCompletedDialog();
            final int levelCount = mLevel.getLevelNumber();
            EventLogger.logNextLevel(levelCount, mLevel.getType(), 0);
            EventLogger.logLevelCompleted(levelCount, mLevel.getProgress());
            EventLogger.logLevelPassedStars(levelCount, mActivity.getStarsCount());
        }
    }

    private void showLevelCompletedDialog() {
        // Nothing is stored or shown once the activity is gone.
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        final int levelNumber = mLevel.getLevelNumber();
        final int starCount = mActivity.getStarsCount();
        // Stars are saved first; when the stored last opened level is 16 or lower, or absent and
        // read as 1, Wallet.resetStars runs afterwards.
        Wallet.setLevelStars(levelNumber, starCount);
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
        if(sharedPreferences!=null){
            int lastLevel =sharedPreferences.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS",1);
            if(lastLevel<=16){
                Wallet.resetStars();
            }
        }
        LevelCompletedDialog dialog = new LevelCompletedDialog();
        dialog.setLevelNumber(getLevel().getLevelNumber());
        dialog.setStarCount(starCount);
        // The dialog always offers 15 coins, independent of stars or level.
        dialog.setCoins(15);
        mActivity.showDialog(dialog, "LevelCompletedDialog");
    }
}
