package app.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Basic animation framework
 * 
 */
public interface GameAnimation {

    /**
     * Called per frame. The shown animations advance here and call stop after their last frame.
     */
    void draw(Canvas canvas);
    
    /**
     * Stop animation
     */
    void stop();

    /**
     * Start animation
     */
    void start();

    /**
     * @return The containing view
     */
    View getView();
}
