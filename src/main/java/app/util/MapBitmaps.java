/*
 * Groups the still images and frame sequences of the map screen in one object that is passed
 * around whole; it has no accessors, checks or copying, and the frame arrays may be of any length.
 */
package app.util;

import android.graphics.Bitmap;

/**
 * Plain holder of bitmaps with public fields. Every field stays null until a caller assigns it.
 */
public final class MapBitmaps {
    public Bitmap openedDoor;
    public Bitmap background;
    public Bitmap monster;
    public Bitmap lockedDoor;
    public Bitmap[] monsterRightFrames;
    public Bitmap[] monsterLeftFrames;
    public Bitmap[] passedDoors;
    public Bitmap[] monsterUpDownFrames;
    public Bitmap[] rocketFrames;
    public Bitmap[] monsterExitFrames;
    public Bitmap[] monsterEnterFrames;
    public Bitmap[] rocketTurnRightFrames;
    public Bitmap[] parachuteLandingFrames;
    public Bitmap[] rocketTurnFrames;
    public Bitmap[] rocketRightFrames;
    public Bitmap[] parachuteFrames;

}
