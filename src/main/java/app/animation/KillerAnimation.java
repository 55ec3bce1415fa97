/*
 * Plays the effect of a KILLER monster, which strikes every cell the board reports as matching it
 * with lightning. start() checks that the origin cell is a usable killer and fetches its targets
 * from the board. With no targets, it queues the killer's own explosion and finishes. draw()
 * rotates a lightning strip from the killer toward each target and adds glow bitmaps on both ends.
 * It steps frames every fourth call and replays the strip until loops reaches 3. stop() then
 * removes the killer, sends plain targets to a DieAnimation and passes every other target to
 * AnimationPool.checkNewAnimationsForCells.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class KillerAnimation implements GameAnimation {

  private Board board;
  /**
   * Indexed by whole-cell distance; strip i is i + 1 cells wide and one cell tall.
   */
  private Bitmap[][] frames;
  private Point origin;
  private ClassicGameView view;
  private List<Monster> targets;
  private Monster killer;
  private boolean running = false;
  private int tick = 0;
  private int frame = 0;
  /**
   * Counts passes through the strip. Because it starts at 1, the strip plays twice before stop()
   * runs.
   */
  private int loops = 1;
  private Bitmap lightBitmap;
  private Bitmap killerLightBitmap;
  private int cellSize;

  public KillerAnimation(ClassicGameView view, Board board, int cellSize, Point origin) {
    this.view = view;
    this.board = board;
    this.cellSize = cellSize;
    this.origin = origin;
    Monster cell = this.board.getCellAt(origin.getX(), origin.getY());
    System.out.println("MONSTER_TYPE     " + cell.getType());
    lightBitmap = view.getLightBitmap();
    killerLightBitmap = view.getKillerLightBitmap();
    // one lightning strip per distance, each (distance + 1) cells long
    frames = new Bitmap[13][];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = BitmapLoader.loadBitmaps(view.getContext().getAssets(),
          "graphics/animations/lightnings/" + (i + 1), (i + 1) * cellSize, cellSize);
    }
  }

  @Override
  public void stop() {
    if (running) {
      running = false;
      // The killer's own cell goes through takeCell before any target is handled.
      board.takeCell(killer.getX(), killer.getY(), false);
      List<Point> toExplode = new ArrayList<Point>();
      List<Monster> toKill = new ArrayList<Monster>();
      for (Monster m : targets) {
        // Only unfrozen NORMAL monsters with zero cooldown die directly; every other target goes
        // through checkNewAnimationsForCells so its own effect plays.
        if (!m.isFrozen() && m.getType() == CellType.NORMAL && m.getCooldown() == 0) {
          toKill.add(m);
        } else {
          toExplode.add(m.getPosition());
        }
      }
      if (!toKill.isEmpty()) {
        AnimationPool.enqueueDeferred(new DieAnimation(view, board, cellSize, toKill, false));
      }
      AnimationPool.checkNewAnimationsForCells(view, board, cellSize, toExplode, false);
      AnimationPool.onFinished(this);
    }
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      killer = board.getCellAt(origin.getX(), origin.getY());
      // A missing cell, a non-KILLER type or sprite index 0 ends the animation at once, with no
      // sound and no effect.
      if (killer == null || killer.getType() != CellType.KILLER || killer.getSpriteIndex() == 0) {
        running = false;
        AnimationPool.onFinished(this);
        return;
      }
      targets = board.findMatchingCells(killer, false);
      // With nothing to strike, the killer blows itself up through a one-cell
      // MonsterExplosionAnimation instead.
      if (targets.size() == 0) {
        List<Point> points = new LinkedList<Point>();
        points.add(new Point(killer.getX(), killer.getY()));
        AnimationPool.enqueueDeferred(
            new MonsterExplosionAnimation(view, board, points, 1, cellSize, killer));
        running = false;
        AnimationPool.onFinished(this);
      } else {
        SoundManager.playSound(R.raw.killer, 0);
      }
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != KillerAnimation.class) {
      return false;
    }
    KillerAnimation ka = (KillerAnimation) other;
    boolean result = true;
    // Compares target lists in order through List.equals. Two animations whose targets are both
    // still null count as equal.
    if (targets != null) {
      result = targets.equals(ka.targets);
    } else {
      if (ka.targets != null) {
        result = false;
      }
    }
    return result;
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    for (Monster m : targets) {
      hash += m.hashCode();
    }
    return hash;
  }

  @Override
  public String toString() {
    return "[KillerAnimation, hash = " + hashCode() + "]";
  }

  @Override
  public synchronized void draw(Canvas canvas) {
    if (!running) {
      return;
    }
    // targets is set only once start() gets past its checks.
    if (targets == null) {
      running = false;
      AnimationPool.onFinished(this);
      return;
    }
    // Holds still after the second pass until stop() has taken effect.
    if (frame >= frames[0].length && loops >= 3) {
      return;
    }
    for (Monster monster : targets) {
      // Distance is the Euclidean cell distance, truncated. Example: a target 3 rows down and 4
      // columns right gives sqrt(9 + 16) = 5, so strip 5, six cells wide, is used.
      int dist = (int) Math.sqrt(Math.pow(monster.getX() - killer.getX(), 2)
          + Math.pow(monster.getY() - killer.getY(), 2));
      int angle = angleTo(monster);
      canvas.save();
      // The strip is drawn from the killer's cell pointing right. Rotating about the killer's
      // centre by angleTo() turns it toward the target.
      canvas.rotate(angle, killer.getY() * cellSize + cellSize / 2, killer.getX() * cellSize
          + cellSize / 2);
      canvas.drawBitmap(frames[dist][frame], killer.getY() * cellSize, killer.getX() * cellSize,
          null);
      canvas.restore();

      // Offset that centres a bitmap of lightBitmap's height inside a cell. It is applied to both
      // glow bitmaps.
      float dx = cellSize / 2 - lightBitmap.getHeight() / 2;
      canvas.drawBitmap(killerLightBitmap, killer.getY() * cellSize + dx, killer.getX() * cellSize
          + dx, null);
      canvas.drawBitmap(lightBitmap, monster.getY() * cellSize + dx, monster.getX() * cellSize + dx,
          null);
    }
    // Each frame stays for four draw calls. At the end of a pass, frame returns to 0 until the
    // second pass ends.
    if (tick % 4 == 0) {
      if (++frame >= frames[0].length) {
        if (++loops >= 3) {
          stop();
        } else {
          frame = 0;
        }
      }
    }
    tick++;
  }

  // rotation in degrees from the killer towards the given monster
  private int angleTo(Monster m) {
    int angle = 0;
    // Canvas rotation is clockwise with y growing downward. So a target in the same row is at 0
    // (right) or 180 (left), and one in the same column is at 90 (below) or 270 (above).
    if (m.getX() == killer.getX()) {
      angle = m.getY() >= killer.getY() ? 0 : 180;
    } else if (m.getY() == killer.getY()) {
      angle = m.getX() < killer.getX() ? 270 : 90;
    } else {
      double dx = m.getX() - killer.getX(), dy = m.getY() - killer.getY();
      // atan of |row delta / column delta| gives 0 to 90 degrees from horizontal, and the branches
      // move it into the right quadrant. Example: one row down and one column right stays 45. One
      // row up and one column right becomes 315. One row down and one column left becomes 135. One
      // row up and one column left becomes 225.
      angle = (int) Math.toDegrees(Math.atan(Math.abs(dx / dy)));
      if (m.getY() > killer.getY() && m.getX() < killer.getX()) {
        angle = 360 - angle;
      } else if (m.getY() < killer.getY() && m.getX() > killer.getX()) {
        angle = 180 - angle;
      } else if (m.getY() < killer.getY() && m.getX() < killer.getX()) {
        angle = angle + 180;
      }
    }
    return angle;
  }
}
