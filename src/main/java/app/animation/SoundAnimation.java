/*
 * Plays a sequence of bitmaps at a fixed position on a view, optionally tied to a sound. start
 * marks it running and may play the sound. Each draw call paints the current frame and advances it
 * at a rate set by speed. stop ends it and reports to AnimationPool. pause and resume freeze
 * drawing and the sound without resetting the frame.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.util.BitmapLoader;
import app.util.SoundManager;

public final class SoundAnimation implements GameAnimation
{
    private volatile boolean running;
    private volatile boolean paused;

    private View view;
    private float x;
    private float y;

    /* Frames advance every (5 - speed) draw calls */
    private int speed;

    private Bitmap[] frames;
    private boolean loop;

    private int frameCounter;
    private int frameIndex;

    /**
     * A soundId of 0, the default when a constructor without sound is used, makes every sound call
     * here be skipped.
     */
    private int soundId;
    private int loopSoundId;
    private boolean loopSound;

    public SoundAnimation(View view, float x, float y, int speed, Bitmap[] frames, boolean loop)
    {
        init(view, x, y, speed, loop);
        this.frames = frames;
    }

    public SoundAnimation(View view, float x, float y, int speed, Bitmap[] frames, boolean loop, int soundId, int loopSoundId, boolean loopSound)
    {
        this(view, x, y, speed, frames, loop);
        setSound(soundId, loopSoundId, loopSound);
    }

    public SoundAnimation(View view, float x, float y, int speed, String spritePath, int w, int h, boolean loop)
    {
        init(view, x, y, speed, loop);
        // Frames are loaded from the assets at spritePath, scaled to w by h.
        this.frames = BitmapLoader.loadBitmaps(view.getContext().getAssets(), spritePath, w, h);
    }

    public SoundAnimation(View view, float x, float y, int speed, String spritePath, int w, int h, boolean loop, int soundId, int loopSoundId, boolean loopSound)
    {
        this(view, x, y, speed, spritePath, w, h, loop);
        setSound(soundId, loopSoundId, loopSound);
    }

    private void init(View view, float x, float y, int speed, boolean loop)
    {
        this.view = view;
        this.x = x;
        this.y = y;
        this.speed = speed;

        // Speeds outside 0..4 are replaced by 4, which advances every call.
        if (speed < 0 || speed > 4) this.speed = 4;

        this.loop = loop;

        frameCounter = 0;
        frameIndex = 0;
    }

    private void setSound(int soundId, int loopSoundId, boolean loopSound)
    {
        this.soundId = soundId;
        this.loopSoundId = loopSoundId;
        this.loopSound = loopSound;
    }

    @Override
    public void start() {
        // Starting while paused is ignored, and the sound plays here only when loopSound is false.
        if (running || paused) return;
        running = true;
        if (soundId != 0 && !loopSound) SoundManager.playSound(soundId, loopSoundId);
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        if (soundId != 0) {
            if (loopSound) SoundManager.playSound(soundId, loopSoundId);
            else SoundManager.stopSound(soundId);
        }
        AnimationPool.onFinished(this);
    }

    public void pause() {
        if (paused) return;
        paused = true;
        if (soundId != 0)  SoundManager.pauseSound(soundId);
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        if (soundId != 0) SoundManager.resumeSound(soundId);
    }

    @Override
    public void draw(Canvas cv)
    {
        if (!running || paused) return;

        cv.drawBitmap(frames[frameIndex], x, y, null);

        // frameCounter starts at 0, so the first call advances. With speed 2 the frame moves on
        // calls 0, 3, 6 and so on, and with speed 4 on every call.
        if (frameCounter % (5 - speed) == 0)
        {
            frameIndex++;

            // A looping animation wraps to frame 0 and never ends itself. Otherwise it stops after
            // the last frame has been drawn, and the return skips the counter update.
            if (loop) frameIndex = frameIndex % frames.length;
            else if (frameIndex >= frames.length) {
                this.stop();
                return;
            }
        }
        frameCounter++;
    }

    @Override
    public View getView() {
        return view;
    }
}
