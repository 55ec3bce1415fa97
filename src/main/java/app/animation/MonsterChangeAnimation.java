/*
 * Turns random normal monsters on the board into the special cell types named by the given
 * strings, shown as a spin. The constructor does the board work up front: it takes each picked
 * monster off the board and builds its replacement, keeping old and new monsters and their bitmaps
 * in parallel lists. Each draw() spins and shrinks the old ones for the first 360 degrees, then
 * swaps in the new lists and grows them until 720 degrees. At that point stop() places the new
 * monsters on the board.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.game.monster.BombCell;
import app.game.monster.Monster;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.List;

public final class MonsterChangeAnimation implements GameAnimation {

	private ClassicGameView view;
	private Board board;
	private int tileSize;
	private List<Monster> monsters;
	private List<Monster> newMonsters;
	private List<Bitmap> bitmaps;
	private List<Bitmap> newBitmaps;
	private boolean started = false;
	/**
	 * Grows by 20 each tick, so the whole animation takes 36 ticks, 18 for the old monsters and 18
	 * for the new.
	 */
	private float rotation = 0f;
	private int tickCount = 0;

	public MonsterChangeAnimation(ClassicGameView view, Board board,
			int tileSize, String[] monsters) {
		this.view = view;
		this.board = board;
		this.tileSize = tileSize;
		this.monsters = new ArrayList<Monster>();
		newMonsters = new ArrayList<Monster>();
		bitmaps = new ArrayList<Bitmap>();
		newBitmaps = new ArrayList<Bitmap>();

		for (String monster : monsters) {
			// An unknown cell type name throws. Placement stops at the first name for which no
			// normal monster is left. The picked monster leaves the board at once, to be drawn
			// spinning out and not picked twice; the new one takes its place.
			CellType type = CellType.valueOf(monster);
			final Monster old = board.pickRandomNormalCell();
			if (old != null) {
				final Point position = old.getPosition();
				this.monsters.add(board.takeCell(position.getX(), position.getY(), true));
				bitmaps.add(view.getCellBitmap(old));
				final int monsterType = board.nextMonsterType();
				final Monster cell;
				// A countdown bomb is built as a BombCell; any other type becomes a plain Monster
				// carrying the next monster type from the board.
				if (type == CellType.COUNT_DOWN_BOMB) {
					cell = new BombCell(position, 4);
				} else {
					cell = new Monster(position, monsterType, type);
				}

				newMonsters.add(cell);
				newBitmaps.add(view.getCellBitmap(cell));
			} else {
				break;
			}
		}
	}

	@Override
	public void start() {
		// Only sets the flag: the board was already changed by the constructor, and stop() does
		// nothing unless this ran.
		if (!started) {
			started = true;
		}
	}

	@Override
	public void stop() {
		if (started) {
			started = false;
			// The new monsters reach the board only here, after the spin-in ends.
			for (Monster monster : newMonsters) {
				board.placeSpecialMonster(monster);
			}
			AnimationPool.onFinished(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int size = monsters.size();
		for (int i = 0; i < size; ++i) {
			final Monster monster = monsters.get(i);
			canvas.save();
			// The pivot is the tile centre; a monster's y gives the horizontal pixel position and
			// its x the vertical one.
			canvas.rotate(rotation, monster.getY() * tileSize + tileSize / 2f,
					monster.getX() * tileSize + tileSize / 2f);
			float scale;
			// Scale falls from 1 to 0.5 over the first turn, then grows again after the swap: 0.5
			// at 360, 380/720 ≈ 0.53 on the next tick, up to 700/720 ≈ 0.97 on the last draw.
			if (rotation <= 360f) {
				scale = 1f - (rotation / 720f);
			} else {
				scale = rotation / 720f;
			}
			canvas.scale(scale, scale);

			// The canvas scales about its origin, so the tile position is divided by scale; the
			// offset centres the shrunken bitmap, e.g. tileSize 64 at scale 0.5 leaves 16 pixels
			// on each side.
			float offset = (tileSize - tileSize * scale) / 2f;

			canvas.drawBitmap(bitmaps.get(i), (monster.getY() * tileSize + offset)
					/ scale, (monster.getX() * tileSize + offset) / scale,
					null);
			canvas.restore();
		}

		// Any int modulo 1 is 0, so rotation advances on every tick.
		if (tickCount % 1 == 0) {
			rotation += 20f;
			if (rotation >= 360f) {
				// From this tick on, draw() works on the new monsters and bitmaps.
				monsters = newMonsters;
				bitmaps = newBitmaps;
			}
			if (rotation >= 720f) {
				stop();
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
		// Hash and equality follow the current monster list, which is replaced at the 360-degree
		// swap.
		return monsters.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || o.getClass() != MonsterChangeAnimation.class) {
			return false;
		} else {
			MonsterChangeAnimation animation = (MonsterChangeAnimation) o;
			return monsters.equals(animation.monsters);
		}
	}

	@Override
	public String toString() {
		return "[MonsterChangeAnimation, hash = " + hashCode() + "]";
	}
}
