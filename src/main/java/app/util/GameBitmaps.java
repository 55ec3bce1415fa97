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
    public Bitmap goodMonster;
    public Bitmap light;
    public Bitmap iceBlock;
    public Bitmap aim;
    public Bitmap stoneCracked;
    public Bitmap killerLight;
    public Bitmap escapeArrows;
    public Bitmap ice;
    public Bitmap square;
    public Bitmap cell;
    public Bitmap stone;
    public Bitmap tutorialHand;
    public Bitmap tutorialSquare;

}
