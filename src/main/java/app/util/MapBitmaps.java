package app.util;

import android.graphics.Bitmap;

/**
 * Plain holder of bitmaps with public fields. Every field stays null until a caller assigns it.
 */
public final class MapBitmaps {
    public Bitmap highlight;
    public Bitmap background;
    public Bitmap overlay;
    public Bitmap shadow;
    public Bitmap[] bombFrames;
    public Bitmap[] explosionFrames;
    public Bitmap[] monsterFrames;
    public Bitmap[] iceFrames;
    public Bitmap[] stoneFrames;
    public Bitmap[] comboFrames;
    public Bitmap[] clearFrames;
    public Bitmap[] chainFrames;
    public Bitmap[] giantFrames;
    public Bitmap[] collectFrames;
    public Bitmap[] escapeFrames;
    public Bitmap[] timeFrames;

}
