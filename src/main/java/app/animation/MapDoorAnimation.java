/*
 * Plays a door-opening frame sequence at a fixed pixel position on the map and then opens a level.
 * start() hides the map's monster. draw() steps through the frames and calls stop() after the last
 * one. When levelId is positive, stop() starts ClassicGameActivity with the level id and booster
 * type names as extras, clears AnimationPool and finishes the current activity. Two door
 * animations are equal when they share a levelId.
 */
package app.animation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.CellType;

import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.view.MapView;

import java.util.List;

public final class MapDoorAnimation implements GameAnimation {

  private MapView mapView;
  private Bitmap[] frames;
  private Activity activity;
  private int levelId;
  private int x;
  private int y;
  private int frame;
  private int tick = 0;
  private boolean running = false;
  private String[] boosterTypes;

  public MapDoorAnimation(Activity activity, MapView mapView, int levelId, int x, int y,
                          Bitmap[] frames, List<CellType> boosterTypes) {
    this.activity = activity;
    this.mapView = mapView;
    this.levelId = levelId;
    this.x = x;
    this.y = y;
    this.frames = frames;
    frame = 0;
    // Booster types are passed on as their toString() names. A null or empty list leaves the array
    // null, so the extra carries null.
    if (boosterTypes != null) {
      int count = boosterTypes.size();
      if (count > 0) {
        this.boosterTypes = new String[count];
        for (int i = 0; i < count; i++) {
          this.boosterTypes[i] = boosterTypes.get(i).toString();
        }
      }

    }
  }

  @Override
  public void stop() {
    if (running) {
      running = false;
      // A levelId of zero or less opens nothing and only reports the finish.
      if (levelId > 0) {
        Intent intent = new Intent(activity, ClassicGameActivity.class);
        intent.putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", levelId);
        intent.putExtra("com.dralavia.crazymonsters.utils.Constants.BOOSTER_MONSTERS_TYPES",
            boosterTypes);
        activity.startActivity(intent);

        // Clearing the pool before the activity finishes stops queued animations from running
        // against the map being closed.
        AnimationPool.clearAll();
        activity.finish();

      }
      AnimationPool.onFinished(this);
    }
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      if (mapView != null) {
        mapView.setDrawMonster(false);
      }
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != MapDoorAnimation.class) {
      return false;
    }
    MapDoorAnimation mda = (MapDoorAnimation) other;
    return this.levelId == mda.levelId;
  }

  @Override
  public View getView() {
    return mapView;
  }

  @Override
  public int hashCode() {
    return levelId;
  }

  @Override
  public String toString() {
    return "[MapDoorAnimation, hash = " + hashCode() + "]";
  }

  @Override
  public void draw(Canvas canvas) {
    // The draw call after the last frame ends the animation, rather than the call that shows it.
    if (frame >= frames.length) {
      stop();
      return;
    }
    canvas.drawBitmap(frames[frame], x, y, null);
    // Each frame stays for three draw calls. Example: ten frames take 30 draws, and the 31st
    // triggers stop().
    if (tick % 3 == 0) {
      frame++;
    }
    tick++;
  }

}
