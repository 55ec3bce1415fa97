/*
 * Plays a looping highlight for a selected monster at one board cell. start() takes the monster
 * off the board and plays the selection sound. draw() cycles the given frames at the cell's pixel
 * position, optionally bouncing an overlay bitmap over them, and stop() writes the monster back to
 * the same cell. The animation never ends by itself; it runs until stop() is called.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Board;
import app.game.monster.Monster;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

public final class MonsterSelectedAnimation implements GameAnimation {

	private ClassicGameView view;
	private Board board;
	private int row;
	private int column;
	private int x;
	private int y;
	private Bitmap overlay;
	private Bitmap[] frames;
	private int frameIndex;
	private boolean started = false;
	private Monster monster;
	/**
	 * Vertical pixel position of the overlay, moving between y and bounceTop.
	 */
	private int overlayY;
	private int bounceStep;
	private int bounceTop;
	private boolean rising;
	private int tickCount = 0;

	public MonsterSelectedAnimation(ClassicGameView view, Board board,
			int tileSize, int row, int column, Bitmap[] frames) {
		this(view, board, tileSize, row, column, null, frames);
	}

	public MonsterSelectedAnimation(ClassicGameView view, Board board,
			int tileSize, int row, int column, Bitmap overlay, Bitmap... frames) {
		this.view = view;
		this.board = board;
		this.row = row;
		this.column = column;
		x = tileSize * column;
		y = tileSize * row;
		this.overlay = overlay;
		this.frames = frames;
		frameIndex = 0;
		overlayY = y;
		// With tileSize 64 the overlay moves 2 pixels per update up to bounceTop, 12 pixels above
		// the cell, reaching it after 6 updates, or 18 ticks at one update every third tick; below
		// 27 pixels the step is 0 and the overlay does not move.
		bounceStep = tileSize / 27;
		bounceTop = y - tileSize / 5;
		rising = true;
	}

	@Override
	public void start() {
		if (!started) {
			started = true;
			monster = board.takeCell(row, column, true);
			// The flag is already set, so stop() writes EMPTY back and tells the pool the
			// animation is done.
			if (monster == Monster.EMPTY) {
				stop();
				return;
			}

			SoundManager.playSound(R.raw.monster_selected, 0);
		}
	}

	@Override
	public void stop() {
		if (started) {
			started = false;
			// Restores the monster taken in start(), leaving the cell as it was found.
			board.setCell(row, column, monster);
			AnimationPool.onFinished(this);
		}
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		// Without an overlay the frames change every second tick; with one they change every
		// third, together with the bounce.
		canvas.drawBitmap(frames[frameIndex], x, y, null);

		if (overlay != null) {
			canvas.drawBitmap(overlay, x, overlayY, null);

			if (tickCount % 3 == 0) {
				if (++frameIndex >= frames.length) {
					frameIndex = 0;
				}

				// While rising is true, overlayY decreases, so the overlay rises until it reaches
				// bounceTop and then falls back to y.
				if (overlayY <= bounceTop) {
					rising = false;
				} else if (overlayY >= y) {
					rising = true;
				}

				if (rising) {
					overlayY -= bounceStep;
				} else {
					overlayY += bounceStep;
				}
			}
		} else {
			if (tickCount % 2 == 0) {
				if (++frameIndex >= frames.length) {
					frameIndex = 0;
				}
			}
		}

		++tickCount;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public int hashCode() {
		// Consistent with equals(): two animations on the same cell are equal whatever their
		// frames.
		return row * 31 + column;
	}

	@Override
	public boolean equals(Object o) {
		boolean value = true;
		if (this == o) {
			return value;
		} else if (o == null
				|| o.getClass() != MonsterSelectedAnimation.class) {
			return false;
		} else {
			MonsterSelectedAnimation animation = (MonsterSelectedAnimation) o;
			if (row != animation.row || column != animation.column) {
				value = false;
			}
			return value;
		}
	}

	@Override
	public String toString() {
		return "[MonsterSelectedAnimation, hash = " + hashCode() + "]";
	}
}
