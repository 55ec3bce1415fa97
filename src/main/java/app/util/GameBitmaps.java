/*
 * Carries the gameplay images from loading to drawing: ClassicGameActivity.onLevelLoaded receives
 * one filled instance and hands it to the game view with setBitmaps. There are no accessors or
 * checks, so readers must handle fields that were never assigned.
 */
package app.util;

import android.graphics.Bitmap;

/**
 * Plain holder of shared bitmaps. Every field is null until assigned.
 */
public final class GameBitmaps {

    /**
     * Bitmap[] paint[] declares a two-dimensional array, like monsterExplosions and monsterSelected.
     */
    public Bitmap[] paint[];
    public Bitmap bigMonsterLives3x3[];
    public Bitmap halfSimpleMonsters[];
    public Bitmap simpleMonsters[];
    public Bitmap killerMonsters[];
    public Bitmap superMonstersLight[];
    public Bitmap timeMonsters[];
    public Bitmap bombMonsters[];
    public Bitmap verticalBombs[];
    public Bitmap horizontalBombs[];
    public Bitmap countDownBombs[];
    public Bitmap bigMonsterLives2x2[];
    public Bitmap chains[];
    /**
     * Each inner array is its own object and may differ in length from the others.
     */
    public Bitmap monsterExplosions[][];
    public Bitmap monsterSelected[][];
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
