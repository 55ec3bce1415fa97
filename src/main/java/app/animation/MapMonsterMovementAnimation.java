/*
 * Walks a monster sprite along a path on the map view, one draw call per tick. The constructor
 * puts the sprite on the first path point, and start() takes the second as the first target. Each
 * draw() picks a direction toward the target, draws a frame and moves by stepSize; on arrival it
 * snaps to the target and pulls the next point from the shared iterator. Path points are used
 * directly as pixel positions, with a point's x as the vertical and its y as the horizontal
 * coordinate. A walking path ends in stop(); an airborne path first plays a closing flight
 * sequence through animIndex.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Point;
import app.util.GameConfig.Direction;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.MapView;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapMonsterMovementAnimation implements GameAnimation {

	private MapView mapView;
	private int x;
	private int y;
	private Collection<Point> path;
	/**
	 * Each arrival consumes one point from this iterator, and start() consumes the first target,
	 * so the path is walked once.
	 */
	private Iterator<Point> pathIterator;
	private Point target;
	private int tileSize;
	private int stepSize;
	private Bitmap[] leftFrames;
	private Bitmap[] rightFrames;
	private Bitmap[] upFrames;
	private Bitmap[] downFrames;
	private int frameIndex;
	/**
	 * Direction of the previous tick, or null before the first; draw() compares it with the new
	 * direction so the movement sound restarts only on a turn.
	 */
	private Direction direction;
	private boolean started = false;
	private int tickCount = 0;
	/**
	 * True only for the constructor that takes fly frames; it switches the vertical cases to
	 * offset drawing, rocket and parachute sounds, and a closing flight sequence.
	 */
	private boolean airborne;
	private Bitmap[] flyFrames;
	private Bitmap[] flyDownFrames;
	/**
	 * -1 while walking; set to 0 when an airborne path is used up, after which draw() only plays
	 * the flight frames.
	 */
	private int animIndex;
	/**
	 * Vertical pixel position of the first path point; the airborne descent measures its first
	 * tile from here.
	 */
	private int startY;

	public MapMonsterMovementAnimation(MapView mapView, int cellSize,
			Collection<Point> path, Bitmap[] leftFrames, Bitmap[] rightFrames,
			Bitmap[] upFrames, Bitmap[] downFrames) {
		initialize(mapView, cellSize, path, leftFrames, rightFrames, upFrames,
				downFrames);
		airborne = false;
	}

	/**
	 * The path is walked in the order the set's iterator yields.
	 */
	public MapMonsterMovementAnimation(MapView mapView, int cellSize,
			Set<Point> path, Bitmap[] leftFrames, Bitmap[] rightFrames,
			Bitmap[] upFrames, Bitmap[] downFrames, Bitmap[] flyFrames,
			Bitmap[] flyDownFrames) {
		initialize(mapView, cellSize, path, leftFrames, rightFrames, upFrames,
				downFrames);
		this.flyFrames = flyFrames;
		this.flyDownFrames = flyDownFrames;
		airborne = true;
	}

	private void initialize(MapView mapView, int cellSize,
			Collection<Point> path, Bitmap[] leftFrames, Bitmap[] rightFrames,
			Bitmap[] upFrames, Bitmap[] downFrames) {
		this.mapView = mapView;
		this.path = path;
		tileSize = cellSize;
		// Pixels moved per tick: with cellSize 64 it is 3, so a 64-pixel segment takes 22 ticks;
		// for cells under 20 pixels the integer division gives 0.
		stepSize = tileSize / 20;
		pathIterator = path.iterator();
		// An empty path throws here; the first point only sets the start position, and the first
		// target comes from start().
		target = pathIterator.next();
		y = target.getX();
		x = target.getY();
		this.leftFrames = leftFrames;
		this.rightFrames = rightFrames;
		this.upFrames = upFrames;
		this.downFrames = downFrames;
		frameIndex = 0;
		animIndex = -1;
		direction = null;
		startY = y;
	}

	private void stopMoveSounds() {
		SoundManager.stopSound(R.raw.map_walk);
		SoundManager.stopSound(R.raw.map_stairs);
		SoundManager.stopSound(R.raw.map_rocket);
		SoundManager.stopSound(R.raw.map_parachute);
	}

	@Override
	public void start() {
		// With a one-point path there is no target, and setting the flag first lets stop() run and
		// end the animation at once.
		if (!started) {
			started = true;
			if (pathIterator.hasNext()) {
				target = pathIterator.next();
			} else {
				stop();
			}
		}
	}

	@Override
	public void stop() {
		// The guard keeps the pool and map view from being notified twice, since several draw()
		// branches can reach stop().
		if (started) {
			started = false;
			stopMoveSounds();
			AnimationPool.onFinished(this);
			mapView.onCurrentCellTapped();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Closing flight: frames advance every fourth tick, and stop() is called once the index
		// passes the end of the array.
		if (animIndex != -1) {
			// Uses the direction stored by the last tick that finished normally, because the tick
			// that used up the path returned before storing its own.
			if (direction == Direction.DOWN) {
				if (animIndex < flyDownFrames.length) {
					// Drawn up and left of the point; with tileSize 64 the offset is 22 pixels
					// left and 44 up.
					canvas.drawBitmap(flyDownFrames[animIndex], x - tileSize
							* 0.34375f, y - tileSize * 0.6875f, null);
				} else {
					stop();
				}
			} else {
				if (animIndex < flyFrames.length) {
					canvas.drawBitmap(flyFrames[animIndex], x - tileSize
							* 0.34375f, y - tileSize * 0.6875f, null);
				} else {
					stop();
				}
			}
			if (tickCount % 4 == 0) {
				++animIndex;
			}
			++tickCount;

			return;
		}

		final int nextY = target.getX();
		final int nextX = target.getY();
		Direction direction;
		// Horizontal distance is closed first; only when x matches does y decide, and an equal y
		// also falls to UP, whose arrival check then snaps at once.
		if (x < nextX) {
			direction = Direction.RIGHT;
		} else if (x > nextX) {
			direction = Direction.LEFT;
		} else if (y < nextY) {
			direction = Direction.DOWN;
		} else {
			direction = Direction.UP;
		}

		switch (direction) {
		case RIGHT:
			// Each direction has its own frame array, so the shared index is wrapped against the
			// current one.
			if (frameIndex >= rightFrames.length) {
				frameIndex = 0;
			}
			canvas.drawBitmap(rightFrames[frameIndex], x, y, null);
			x += stepSize;
			// A straight run keeps one looping sound; only a change of direction stops it and
			// starts the new one.
			if (this.direction != Direction.RIGHT) {
				stopMoveSounds();
				SoundManager.playSound(R.raw.map_walk, -1);
			}
			// Any overshoot is absorbed by snapping to the target, so the position is exact at
			// each path point.
			if (x >= nextX) {
				y = nextY;
				x = nextX;
				if (pathIterator.hasNext()) {
					target = pathIterator.next();
				} else {
					stop();
					return;
				}
			}
			break;

		case LEFT:
			if (frameIndex >= leftFrames.length) {
				frameIndex = 0;
			}
			canvas.drawBitmap(leftFrames[frameIndex], x, y, null);
			x -= stepSize;
			if (this.direction != Direction.LEFT) {
				stopMoveSounds();
				SoundManager.playSound(R.raw.map_walk, -1);
			}
			if (x <= nextX) {
				y = nextY;
				x = nextX;
				if (pathIterator.hasNext()) {
					target = pathIterator.next();
				} else {
					stop();
					return;
				}
			}
			break;

		case UP:
			if (frameIndex >= upFrames.length) {
				frameIndex = 0;
			}
			if (airborne) {
				canvas.drawBitmap(upFrames[frameIndex], x - tileSize
						* 0.34375f, y - tileSize * 0.6875f, null);
				// Together with the shared step below, an airborne sprite rises 2 * stepSize per
				// tick.
				y -= stepSize;
			} else {
				canvas.drawBitmap(upFrames[frameIndex], x, y, null);
			}
			y -= stepSize;
			if (this.direction != Direction.UP) {
				stopMoveSounds();
				SoundManager.playSound(
						airborne ? R.raw.map_rocket : R.raw.map_stairs, -1);
			}
			if (y <= nextY) {
				y = nextY;
				x = nextX;
				if (pathIterator.hasNext()) {
					target = pathIterator.next();
				} else {
					// An airborne path does not stop here; animIndex 0 makes the next draw() play
					// the closing flight frames.
					if (airborne) {
						animIndex = 0;
					} else {
						stop();
					}
					return;
				}
			}
			break;

		case DOWN:
			if (frameIndex >= downFrames.length) {
				frameIndex = 0;
			}

			if (airborne) {
				// Within the first tile below the starting height the fly-down frames play in
				// reverse, and the extra stepSize / 2 makes this stretch descend 1.5 steps per
				// tick; the extra tickCount shifts when the fourth-tick frame advance fires.
				if (y - startY < tileSize) {
					// Draw falling animation
					if (frameIndex >= flyDownFrames.length) {
						// Clamped so the reversed lookup stays at index 0 or above.
						frameIndex = flyDownFrames.length - 1;
					}

					canvas.drawBitmap(
							flyDownFrames[flyDownFrames.length - frameIndex - 1],
							x - tileSize * 0.34375f, y - tileSize * 0.6875f,
							null);
					y += stepSize / 2;
					tickCount += 2;
				} else {
					// Draw usual downward animation
					canvas.drawBitmap(downFrames[frameIndex], x - tileSize
							* 0.34375f, y - tileSize * 0.6875f, null);
				}
			} else {
				canvas.drawBitmap(downFrames[frameIndex], x, y, null);
			}

			y += stepSize;

			if (this.direction != Direction.DOWN) {
				stopMoveSounds();
				SoundManager.playSound(
						airborne ? R.raw.map_parachute : R.raw.map_stairs, -1);
			}
			if (y >= nextY) {
				y = nextY;
				x = nextX;
				if (pathIterator.hasNext()) {
					target = pathIterator.next();
				} else {
					if (airborne) {
						animIndex = 0;
					} else {
						stop();
					}
					return;
				}
			}
			break;
		}

		// Frames change once every four ticks.
		if (tickCount % 4 == 0) {
			++frameIndex;
		}

		// The returning branches skip this, so after the path end the field keeps the previous
		// tick's value.
		this.direction = direction;

		++tickCount;
	}

	@Override
	public View getView() {
		return mapView;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the path, so two animations over equal paths compare equal
		// whatever their frames.
		return path.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null
				|| o.getClass() != MapMonsterMovementAnimation.class) {
			return false;
		} else {
			MapMonsterMovementAnimation animation = (MapMonsterMovementAnimation) o;
			return path.equals(animation.path);
		}
	}

	@Override
	public String toString() {
		return "[MapMonsterMovementAnimation, hash = " + hashCode() + "]";
	}
}
