package app.util;

import android.graphics.Bitmap;

/**
 * Plain holder of shared bitmaps. Every field is null until assigned.
 */
public final class GameBitmaps {

    /**
     * Bitmap[] animations[] declares a two-dimensional array, like tileGrid and overlayGrid.
     */
    public Bitmap[] animations[];
    public Bitmap bigMonsterFrames[];
    public Bitmap panels[];
    public Bitmap backgrounds[];
    public Bitmap obstacles[];
    public Bitmap superpowers[];
    public Bitmap boosters[];
    public Bitmap effects[];
    public Bitmap arrows[];
    public Bitmap letters[];
    public Bitmap numbers[];
    public Bitmap bursts[];
    public Bitmap tiles[];
    public Bitmap tileGrid[][];
    public Bitmap overlayGrid[][];
    public Bitmap button;
    public Bitmap frame;
    public Bitmap badge;
    public Bitmap star;
    public Bitmap coin;
    public Bitmap glow;
    public Bitmap border;
    public Bitmap shadow;
    public Bitmap highlight;
    public Bitmap cursor;
    public Bitmap banner;
    public Bitmap logo;
    public Bitmap icon;

}
