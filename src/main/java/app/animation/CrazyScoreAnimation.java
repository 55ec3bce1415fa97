/*
 * Shows a series of banner bitmaps one after another, each rising up the view and fading out. The
 * map's keys are pixel positions: the point's x is read as the top and its y as the left. start()
 * loads the first entry. Each draw() paints the current banner and moves it up. Every 100 frames
 * it switches to the next entry, or calls stop() when none is left.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.graphics.Point;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class CrazyScoreAnimation implements GameAnimation {
	
    /** The view */
    private ClassicGameView gameView;

    /** Once started, the animation wont start twice on successive calls to start method*/
    private boolean started = false;

    /** Counts frames  */
    private int frameCounter = 0;
    
    /** Paint carrying the fade alpha */
    private Paint paint;
    
    private Bitmap bitmap;
    
    private int y, x;
    
    private int speed;
    
    private int alpha;
    
    private Map<Point, Bitmap> scores;
    
    private Iterator<Point> scoreIterator;

    CrazyScoreAnimation(ClassicGameView gameView, int cellSize, Map<Point, Bitmap> scores) {
        this.gameView = gameView;
        this.scores = scores;
        this.scoreIterator = scores.keySet().iterator();        
        this.paint = new Paint();
        // This is integer division. With cellSize 100 the banner rises 3 pixels per frame, about
        // 300 over its 100 frames. With cellSize below 30 the speed is 0 and the banner does not
        // move.
        this.speed = cellSize / 30;
        this.alpha = 255;
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#stop()
     */
    @Override
    public void stop() {
        if(started){
            started = false;
            AnimationPool.onFinished(this);
        }
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#start()
     */
    @Override
    public void start() {
        if(!started){
            started = true;
            // An empty map finishes the animation right away, without drawing anything.
            if(scores.isEmpty()){
                stop();
                return;
            }
            Point point = scoreIterator.next();
            y = point.getX();
            x = point.getY();
            bitmap = scores.get(point);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || o.getClass() != CrazyScoreAnimation.class)
            return false;
        CrazyScoreAnimation that = (CrazyScoreAnimation) o;
        // Compares the bitmaps only, in the maps' iteration order; positions are not compared.
        return new ArrayList<>(this.scores.values()).equals(new ArrayList<>(that.scores.values()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (Bitmap b : scores.values()) {
            hash += b.hashCode();
        }
        return hash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[CrazyScoreAnimation, hash = " + hashCode() + "]";
    }

    /*
     * (non-Javadoc)
     * 
     * @see app.animation.GameAnimation#getView()
     */
    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // Draws before start() or after stop() paint nothing.
        if(!started){            
            return;
        }
        Point point;
        // After 100 frames the next key is taken from the iterator. frameCounter and alpha are
        // reset so that every banner gets the same rise and fade.
        if(frameCounter >= 100){
            if(!scoreIterator.hasNext()){
                stop();
                return;
            }
            frameCounter = 0;
            point = scoreIterator.next();
            y = point.getX();
            x = point.getY();
            bitmap = scores.get(point);
            alpha = 255;
        }
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, x, y, paint);
        // Only the banner's rectangle at its current position is invalidated.
        gameView.postInvalidate(x, y, x+bitmap.getWidth(), y+bitmap.getHeight());
        // start fading
        if(frameCounter > 33){
            // Fading starts after frame 33 and removes 8 per frame. The 32nd step takes 255 to -1,
            // which is clamped to 0, so from frame 66 on the banner is drawn fully transparent
            // until it is replaced at frame 100.
            alpha -= 8;
            if (alpha <= 0) {
                alpha = 0;                    
            }    
        }
        // move upwards
        if(frameCounter % 1 == 0){
            y -= speed;
        }        
        frameCounter++;
    }

}
