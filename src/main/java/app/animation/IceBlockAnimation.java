/*
 * Breaks ice blocks at a list of grid cells and awards points for them. start() keeps only the
 * cells that still hold an ICE_BLOCK, empties them in the board grid, reports the count to the
 * board and plays the breaking sound. draw() then plays the ice frames over every kept cell.
 * stop() runs once the frames are used up, or straight from start() when no ice is left. It queues
 * a ScoreAnimation with one Score per broken block and reports to AnimationPool. The running flag
 * makes start() and stop() act only once each.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.game.monster.Monster;
import app.graphics.Score;
import app.util.BitmapLoader;
import app.util.GameConfig;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IceBlockAnimation implements GameAnimation {

  private Board board;
  private Bitmap[] frames;
  private ClassicGameView view;
  /**
   * Grid cells as (row, column) points, since draw() maps getX() to the vertical pixel offset.
   * start() removes entries from this same list object, so the caller's list shrinks too.
   */
  private List<Point> positions;
  private int size;
  private boolean running = false;
  private int tick = 0;
  private int frame = 0;

  public IceBlockAnimation(ClassicGameView view, Board board, int size, List<Point> positions) {
    this.view = view;
    this.board = board;
    this.size = size;
    this.positions = positions;
    // Three cells square, like ThawAnimation; draw shifts each frame one cell up and left to
    // centre it on its cell.
    frames = BitmapLoader.loadBitmaps(
        view.getContext().getAssets(), "graphics/animations/ice", 3 * size, 3 * size);
  }

  @Override
  public void stop() {
    if (running) {
      running = false;
      List<Score> scores = new ArrayList<Score>(positions.size());
      // Each remaining block scores the pointsByCombo entry at 4. If start() emptied the list, a
      // ScoreAnimation with no scores is still queued.
      for (Point point : positions) {
        scores.add(new Score(point.getX(), point.getY(),
            GameConfig.pointsByCombo.get(4).intValue(), 7));
      }
      AnimationPool.enqueueDeferred(new ScoreAnimation(view, board, size, scores));
      AnimationPool.onFinished(this);
    }
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      // clear ice blocks from the grid and drop positions that hold anything else
      for (Iterator<Point> iter = positions.iterator(); iter.hasNext();) {
        Point point = iter.next();
        Monster monster = board.getCellAt(point);
        if (monster.getType() == CellType.ICE_BLOCK) {
          board.getGrid()[monster.getX()][monster.getY()] = Monster.EMPTY;
        } else {
          iter.remove();
        }
      }
      // With no ice left, stop() is called while running is still true, so its queueing and
      // onFinished still happen.
      if (positions.isEmpty()) {
        stop();
        return;
      }
      board.addBrokenIceBlocks(positions.size());
      SoundManager.playSound(R.raw.ice_breaking, 0);
    }

  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != IceBlockAnimation.class) {
      return false;
    }
    IceBlockAnimation ia = (IceBlockAnimation) other;
    return positions.size() == ia.positions.size() && positions.containsAll(ia.positions);
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public int hashCode() {
    int result = 0;
    for (Point p : positions) {
      result += p.hashCode();
    }
    return result;
  }

  @Override
  public String toString() {
    return "[IceBlockAnimation, hash = " + hashCode() + "]";
  }

  @Override
  public synchronized void draw(Canvas canvas) {
    if (frame >= frames.length) {
      return;
    }
    for (Point point : positions) {
      // Example with size 40 and point (2,3): the 120-pixel frame is drawn at x = 80, y = 40. That
      // spans columns 2 to 4 and rows 1 to 3, with the hit cell in the middle.
      canvas.drawBitmap(frames[frame], point.getY() * size - size, point.getX() * size - size,
          null);
    }
    // tick % 1 is zero for every tick, so a new frame shows on each draw call. The call that moves
    // past the last frame triggers stop().
    if (tick % 1 == 0) {
      if (++frame >= frames.length) {
        stop();
      }
    }
    tick++;
  }
}
