/*
 * Thaws frozen monsters over a list of cells and plays the ice frames over every listed cell.
 * start changes the board, adds the list size to the board's thawed count and plays the sound;
 * draw advances one frame per call and calls stop after the last. stop builds one Score per cell
 * from combo entry 4 of GameConfig.pointsByCombo, queues a ScoreAnimation through
 * AnimationPool.enqueueDeferred and then reports this animation finished.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.Point;
import app.graphics.Score;
import app.util.BitmapLoader;
import app.util.GameConfig;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ice-break frames over each listed cell, thaws frozen monsters when started and queues
 * one score popup per cell when it ends.
 */
public final class ThawAnimation
  implements GameAnimation {

  private Bitmap[] frames;
  private Board board;
  /**
   * Kept as given and never changed here, unlike the list in the stone animations.
   */
  private List<Point> positions;
  private int size;
  private ClassicGameView view;
  /**
   * Set by start and cleared by stop, so neither runs its work twice.
   */
  private boolean running = false;
  /**
   * tick counts draw calls; frame is the next frame index.
   */
  private int tick = 0;
  private int frame = 0;

  public ThawAnimation(ClassicGameView view, Board board, int size, List<Point> positions) {
    this.view = view;
    this.board = board;
    this.size = size;
    this.positions = positions;
    // Frames are three cells square; draw shifts each one cell up and left so it is centred on its
    // cell.
    frames = BitmapLoader.loadBitmaps(
        view.getContext().getAssets(), "graphics/animations/ice", 3 * size, 3 * size);
  }

  @Override
  public void stop() {
    // The running flag makes stop do its work once; it is reached from draw after the last frame,
    // or from start for an empty list.
    if (running) {
      running = false;
      // With an empty list this still queues a ScoreAnimation, holding no scores.
      List<Score> scores = new ArrayList<Score>(positions.size());
      for (Point point : positions) {
        scores.add(new Score(point.getX(), point.getY(),
            GameConfig.pointsByCombo.get(4).intValue(), 7));
      }
      // The score popup is queued before this animation is reported finished.
      AnimationPool.enqueueDeferred(new ScoreAnimation(view, board, size, scores));
      AnimationPool.onFinished(this);
    }
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      for (Point point : positions) {
        Monster monster = board.getCellAt(point);
        if (monster.isFrozen()) {
          // sprite 10 is removed from the grid, other frozen monsters are only thawed
          if (monster.getSpriteIndex() == 10) {
            board.getGrid()[monster.getX()][monster.getY()] = Monster.EMPTY;
          } else {
            // The monster stays in the grid, now unfrozen.
            monster.setFrozen(false);
          }
        }
      }
      // Positions are not filtered, so every listed cell counts toward the bonus and gets a score,
      // frozen or not.
      if (positions.isEmpty()) {
        stop();
        return;
      }
      board.addThawed(positions.size());
      SoundManager.playSound(R.raw.ice_breaking, 0);
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != ThawAnimation.class) {
      return false;
    }
    ThawAnimation ia = (ThawAnimation) other;
    // Order-independent comparison, matching hashCode, which sums the point hashes.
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
    return "[IceAnimation, hash = " + hashCode() + "]";
  }

  @Override
  public synchronized void draw(Canvas canvas) {
    if (frame >= frames.length) {
      return;
    }
    // For size 100 a 300 px frame is drawn at column * 100 - 100, so its centre lands on the
    // cell's centre.
    for (Point point : positions) {
      // The column (getY) gives the bitmap x and the row (getX) gives the bitmap y.
      canvas.drawBitmap(frames[frame], point.getY() * size - size, point.getX() * size - size,
          null);
    }
    // Always true, so one frame per draw call.
    if (tick % 1 == 0) {
      if (++frame >= frames.length) {
        // stop runs on the draw that showed the last frame, so n frames take n calls.
        stop();
      }
    }
    tick++;
  }
}
