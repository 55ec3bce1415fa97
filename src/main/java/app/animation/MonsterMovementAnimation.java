/*
 * Slides a monster's sprite from one board cell to another along a given path of cells, optionally
 * as a bird that flies off the screen. The constructor turns the path into per-step directions.
 * start() takes the monster off the board, and each draw() moves the sprite a fraction of a tile,
 * counting ticks until a step is done; the last step calls stop(). stop() places the monster at
 * the destination, advances the level, queues follow-up animations through AnimationPool and ticks
 * every countdown bomb on the 9x9 board. Cell points hold the row in x and the column in y.
 */
package app.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import game.model.goal.GoalType;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.util.BitmapLoader;
import app.util.GameConfig.Direction;
import app.util.ScreenUtils;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.List;

public final class MonsterMovementAnimation implements GameAnimation {

	private ClassicGameView view;
	private Board board;
	private Bitmap sprite;
	private float x;
	private float y;
	private int tileSize;
	private Point from;
	private Point to;
	private List<Point> path;
	private List<Direction> directions;
	private int pathIndex;
	private int moveCounter = 0;
	private Monster movingMonster;
	private boolean started = false;
	private boolean bird;
	private Bitmap[] birdFrames;
	/**
	 * Index into directions where the flight part begins, or -1 when not a bird.
	 */
	private int flightStart = -1;
	/**
	 * Ticks per path step; each tick moves tileSize / speed pixels.
	 */
	private int speed = 2;
	private int wingFrame = 0;

	public MonsterMovementAnimation(ClassicGameView view, Board board,
			int tileSize, Point from, Point to, List<Point> path,
			Bitmap sprite, Point crossPoint, boolean bird) {
		System.out.println("MonsterMovementAnimation CREATE");
		this.bird = bird;
		this.view = view;
		this.board = board;
		this.tileSize = tileSize;
		this.path = path;

		if (bird) {
			// The flight begins once the sprite reaches the cross point; these points are appended
			// to the caller's own list.
			flightStart = this.path.size();
			this.path.add(crossPoint);
			int x = crossPoint.getX();
			int y = crossPoint.getY();
			ScreenUtils.init(((ClassicGameActivity) view
					.getContext()).getWindowManager());
			int screenWidth = ScreenUtils.getScreenWidth();
			double leftWidth = screenWidth - (tileSize * 9);
			// Number of extra points, enough to cover the screen width beyond the 9-tile board:
			// screen 1080 and tileSize 100 give leftWidth 180, ceil(0.9) = 1, and 2 points.
			double stepCount = 1.0 + Math.ceil(leftWidth / (tileSize * 2.0));
			// Extend the path past the board edge so the bird flies off screen
			for (int i = 0; i < stepCount; i++) {
				// Once the row is off the board it keeps growing away from it; otherwise the
				// column does. Math.signum(0) is 0, so a zero coordinate stays 0.
				if (x < 0 || x >= 9) {
					x = (int) (Math.signum(x) * (Math.abs(x) + 1));
				} else {
					y = (int) (Math.signum(y) * (Math.abs(y) + 1));
				}
				this.path.add(new Point(x, y));
			}

			AssetManager assets = this.view.getContext().getAssets();
			birdFrames = BitmapLoader.loadBitmaps(assets,
					"graphics/animations/chick", this.tileSize, this.tileSize);
		}
		this.sprite = sprite;
		this.pathIndex = 0;
		this.directions = computeDirections();
		// Pixel position of the start cell: the column sets x and the row sets y.
		this.x = from.getY() * tileSize;
		this.y = from.getX() * tileSize;
		this.from = from;
		this.to = to;
	}

	private List<Direction> computeDirections() {
		List<Direction> directions = new ArrayList<Direction>();

		// Consecutive equal points add no direction, and a row change is checked before a column
		// change.
		for (int i = 1; i < path.size(); ++i) {
			Point previous = path.get(i - 1);
			Point current = path.get(i);

			if (current.getX() < previous.getX()) {
				directions.add(Direction.UP);
			} else if (current.getX() > previous.getX()) {
				directions.add(Direction.DOWN);
			} else if (current.getY() < previous.getY()) {
				directions.add(Direction.LEFT);
			} else if (current.getY() > previous.getY()) {
				directions.add(Direction.RIGHT);
			}
		}

		return directions;
	}

	@Override
	public void start() {
		if (!started) {
			started = true;
			// An empty source cell ends the animation here without stop(), so nothing is placed on
			// the board.
			movingMonster = board.takeCell(from.getX(), from.getY(), true);
			if (movingMonster == null || movingMonster == Monster.EMPTY) {
				started = false;
				AnimationPool.onFinished(this);
			} else {
				AnimationPool.resetScore();
				SoundManager.playSound(bird ? R.raw.bird
						: R.raw.monster_movement, 0);
			}
		}
	}

	@Override
	public void stop() {
		if (started) {
			started = false;
			// Placing comes before advanceLevel() and the follow-up checks, so the board already
			// holds the monster at its destination when they run.
			movingMonster.setPosition(to.getX(), to.getY());
			board.placeMonster(movingMonster);
			view.advanceLevel();

			// New monsters are queued only when checkNewAnimations returns false and the level
			// goal is not clearing the board.
			if (!AnimationPool.checkNewAnimations(view, board, tileSize,
					movingMonster)) {
				if (view.getLevel().getType() != GoalType.CLEAR_BOARD) {
					AnimationPool.enqueueDeferred(new NewMonsterAnimation(view,
							board, board.getUpcomingCells(),
							tileSize));
				}
			}

			List<Point> bombs = new ArrayList<Point>();
			for (int row = 0; row < 9; ++row) {
				for (int col = 0; col < 9; ++col) {
					Monster monster = board.getCellAt(row, col);
					if (monster.getType() == CellType.COUNT_DOWN_BOMB) {
						BombCell bomb = (BombCell) monster;
						// Each move lowers every countdown by one; bombs that reach 0 explode in one
						// deferred animation.
						if (bomb.tickCountdown() == 0) {
							bombs.add(new Point(row, col));
						}
					}
				}
			}
			if (!bombs.isEmpty()) {
				AnimationPool.enqueueDeferred(new BombAnimation(view, board,
						tileSize, bombs));
			}

			AnimationPool.onFinished(this);
		}
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		// After the last step nothing is drawn.
		if (pathIndex >= directions.size()) {
			return;
		}

		canvas.drawBitmap(sprite, x, y, null);

		moveCounter++;

		switch (directions.get(pathIndex)) {
		case UP:
			// Integer division: with tileSize 64 a tick moves 32 pixels at speed 2, so two ticks
			// cover a tile; at speed 30 it moves 2 pixels.
			y -= tileSize / speed;
			break;
		case DOWN:
			y += tileSize / speed;
			break;
		case LEFT:
			x -= tileSize / speed;
			break;
		case RIGHT:
			x += tileSize / speed;
			break;
		default:
			++pathIndex;
			return;
		}

		// moveCounter is not reset when speed changes, so the first step at the new speed ends at
		// the next multiple of it.
		if (moveCounter % speed == 0) {
			pathIndex++;
			if (pathIndex == flightStart) {
				speed *= 15;
			}

			if (pathIndex >= directions.size()) {
				stop();
			}
		}

		if (bird) {
			if (pathIndex >= flightStart) {
				// Every second tick the next wing frame is chosen for the following draw, cycling
				// indices 0 to 4, and the sprite drifts up 1.5 pixels.
				if (moveCounter % 2 == 0) {
					sprite = birdFrames[wingFrame];
					if (wingFrame >= 4) {
						wingFrame = 0;
					} else {
						wingFrame++;
					}
					y -= 1.5;
				}
			}
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the source cell.
		return from.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null
				|| o.getClass() != MonsterMovementAnimation.class) {
			return false;
		} else {
			MonsterMovementAnimation animation = (MonsterMovementAnimation) o;
			return from.equals(animation.from);
		}
	}

	@Override
	public String toString() {
		return "[MonsterMovementAnimation, hash = " + hashCode() + "]";
	}
}
