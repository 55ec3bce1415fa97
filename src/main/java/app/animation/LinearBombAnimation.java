/*
 * Sets off horizontal and vertical line bombs and spreads their blast along the row or column.
 * start() takes each bomb cell off the board, records its orientation and drops positions that
 * were not line bombs. draw() plays a nine-cell blast strip outward both ways from every bomb, one
 * frame per two calls. stop() scans from each bomb to both grid edges, and scanCell() sorts every
 * hit cell into one of the target lists kept as fields. An ice block ends the scan in that
 * direction. stop() then queues one follow-up animation per non-empty list, including a new
 * LinearBombAnimation for any line bombs hit.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LinearBombAnimation implements GameAnimation {

  private Board board;
  private Bitmap[] frames;
  private List<Point> bombs;
  private int frame;
  private int tick = 0, cellSize;
  private ClassicGameView view;
  private boolean running = false;
  /**
   * Orientation of each kept bomb, read by both draw() and stop().
   */
  private Map<Point, CellType> bombTypes = new HashMap<Point, CellType>();

  private List<Point> iceTargets = new ArrayList<Point>();
  private List<Point> lineBombs = new ArrayList<Point>();
  private List<Point> frozenTargets = new ArrayList<Point>();
  private List<Point> stunnedTargets = new ArrayList<Point>();
  private List<Point> hiddenTargets = new ArrayList<Point>();
  private List<Point> bombTargets = new ArrayList<Point>();
  private List<Monster> otherTargets = new ArrayList<Monster>();
  private List<Point> chainTargets = new ArrayList<Point>();
  /**
   * Positions of big monsters already hit by the current bomb.
   */
  private Set<Point> visitedBig = new HashSet<Point>();

  public LinearBombAnimation(ClassicGameView view, Board board, int cellSize, List<Point> bombs) {
    this.view = view;
    this.board = board;
    this.cellSize = cellSize;
    this.bombs = bombs;
    frames = BitmapLoader.loadBitmaps(view.getContext().getAssets(), "graphics/animations/"
        + "linear_bomb", cellSize * 9, cellSize);
    frame = 0;
  }

  @Override
  public void stop() {
    if (running) {
      running = false;
      for (Point bp : bombs) {
        // Cleared for each bomb, so a big monster takes at most one hit per bomb but can be hit
        // again by another bomb.
        visitedBig.clear();
        boolean vertical = bombTypes.get(bp) == CellType.VERTICAL_BOMB;
        // Vertical bombs scan along rows in their column, horizontal ones along columns in their
        // row. Example: a horizontal bomb at (4,2) scans columns 1 and 0, then columns 3 through
        // 8.
        int min = vertical ? bp.getX() : bp.getY();
        for (int x = min - 1; x >= 0; x--) {
          Point actual = vertical ? new Point(x, bp.getY()) : new Point(bp.getX(), x);
          if (scanCell(actual)) {
            break;
          }
        }
        int max = vertical ? bp.getX() : bp.getY();
        // The upper limit of 9 treats each row and column as nine cells long.
        for (int x = max + 1; x < 9; x++) {
          Point actual = vertical ? new Point(x, bp.getY()) : new Point(bp.getX(), x);
          if (scanCell(actual)) {
            break;
          }
        }
      }
      // Follow-ups run after this animation: cooldown cells go to ChainAnimation, frozen ones to
      // ThawAnimation, hidden ones to StoneBreakingAnimation and stunned ones to
      // StoneCrackingAnimation.
      if (!chainTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new ChainAnimation(view, board, cellSize, chainTargets));
      }
      if (!bombTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new BombAnimation(view, board, cellSize, bombTargets));
      }
      if (!otherTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new DieAnimation(view, board, cellSize, otherTargets, true));
      }
      if (!frozenTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new ThawAnimation(view, board, cellSize, frozenTargets));
      }
      if (!iceTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new IceBlockAnimation(view, board, cellSize, iceTargets));
      }
      if (!lineBombs.isEmpty()) {
        // Line bombs struck by this blast set off their own LinearBombAnimation, which checks
        // their types again in its start().
        AnimationPool.enqueueDeferred(new LinearBombAnimation(view, board, cellSize, lineBombs));
      }
      if (!hiddenTargets.isEmpty()) {
        AnimationPool
            .enqueueDeferred(new StoneBreakingAnimation(view, board, cellSize, hiddenTargets));
      }
      if (!stunnedTargets.isEmpty()) {
        AnimationPool.enqueueDeferred(new StoneCrackingAnimation(view, board, cellSize, stunnedTargets));
      }
      AnimationPool.onFinished(this);
    }
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      for (Iterator<Point> iter = bombs.iterator(); iter.hasNext();) {
        Point bp = iter.next();
        // takeCell runs on every listed position. Only horizontal and vertical bombs stay in the
        // list, which is the caller's list changed in place.
        Monster cell = board.takeCell(bp.getX(), bp.getY(), false);
        CellType type = cell.getType();
        if (type == CellType.HORIZONTAL_BOMB || type == CellType.VERTICAL_BOMB) {
          bombTypes.put(bp, type);
        } else {
          iter.remove();
        }
      }
      // With no line bombs left, stop() finds nothing to scan and only reports the finish.
      if (bombs.isEmpty()) {
        stop();
        return;
      }
      SoundManager.playSound(R.raw.hv_explosion, 0);
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != LinearBombAnimation.class) {
      return false;
    }
    LinearBombAnimation lba = (LinearBombAnimation) other;
    return bombs.size() == lba.bombs.size() && bombs.containsAll(lba.bombs);
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public int hashCode() {
    int result = 0;
    for (Point p : bombs) {
      result += p.hashCode();
    }
    return result;
  }

  @Override
  public String toString() {
    return "[LinearBombAnimation, hash = " + hashCode() + "]";
  }

  @Override
  public synchronized void draw(Canvas canvas) {
    if (frame >= frames.length) {
      return;
    }
    for (Point bp : bombs) {
      // The strip starts at the cell's centre and points right. Drawing it again under a
      // 180-degree turn about the centre covers the left side.
      if (bombTypes.get(bp) == CellType.HORIZONTAL_BOMB) {
        canvas.drawBitmap(frames[frame], bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize,
            null);
        canvas.save();
        canvas.rotate(-180, bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize + cellSize
            / 2);
        canvas.drawBitmap(frames[frame], bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize,
            null);
        canvas.restore();
      } else {
        canvas.save();
        // A -90 turn points the strip up. The nested -180 turn adds up to -270 and points it down,
        // and both saves are restored afterward.
        canvas.rotate(-90, bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize + cellSize / 2);
        canvas.drawBitmap(frames[frame], bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize,
            null);
        canvas.save();
        canvas.rotate(-180, bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize + cellSize
            / 2);
        canvas.drawBitmap(frames[frame], bp.getY() * cellSize + cellSize / 2, bp.getX() * cellSize,
            null);
        canvas.restore();
        canvas.restore();
      }
    }

    // The frame advances on every second draw call; stop() runs after the last one.
    if (tick % 2 == 0) {
      if (++frame >= frames.length) {
        stop();
      }
    }
    tick++;
  }

  // sorts the cell hit by the blast into its target list; true when an ice block stops the blast
  private boolean scanCell(Point actual) {
    Monster m;
    m = board.getCellAt(actual);
    if (m != Monster.EMPTY && m != Monster.INVISIBLE) {
      // Cell state comes before type, in this order: cooldown, then frozen, hidden, stunned. A
      // frozen bomb therefore goes to ThawAnimation, not BombAnimation.
      if (m.getCooldown() > 0) {
        chainTargets.add(m.getPosition());
      } else if (m.isFrozen()) {
        frozenTargets.add(m.getPosition());
      } else if (m.isHidden()) {
        hiddenTargets.add(m.getPosition());
      } else if (m.isStunned()) {
        stunnedTargets.add(m.getPosition());
      } else {
        switch (m.getType()) {
        case BOMB:
        case COUNT_DOWN_BOMB:
          bombTargets.add(m.getPosition());
          break;
        case HORIZONTAL_BOMB:
        case VERTICAL_BOMB:
          lineBombs.add(m.getPosition());
          break;
        case KILLER:
          // Killers are queued right away, one KillerAnimation per cell, rather than being
          // gathered into a list.
          AnimationPool.enqueueDeferred(new KillerAnimation(view, board, cellSize, m.getPosition()));
          break;
        case ICE_BLOCK:
          iceTargets.add(m.getPosition());
          // Returning true makes stop() break out of the scan in this direction, so cells beyond
          // the ice are untouched.
          return true;
        case BIG:
          if (!visitedBig.contains(m.getPosition())) {
            BigMonster bigMonster = (BigMonster) m;
            bigMonster.hit();
            visitedBig.add(m.getPosition());
            // A big monster killed by this hit adds a kill and is queued with enqueue rather than
            // enqueueDeferred.
            if (bigMonster.getHitPoints() == 0) {
              board.incrementBigMonstersKilled();
              AnimationPool
                  .enqueue(new MonsterDeathAnimation(view, board, cellSize, bigMonster));
            }
          }
          break;
        case GOOD:
          // GOOD monsters are passed over and left in place.
          break;
        default:
          // Any other unflagged monster goes to the DieAnimation list as a Monster, not a Point.
          otherTargets.add(m);
          break;
        }
      }
    }
    return false;
  }

}
