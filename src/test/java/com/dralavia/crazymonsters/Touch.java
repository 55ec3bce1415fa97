/*
 * Builds raw MotionEvents and dispatches them to a view, for views that handle touch themselves,
 * such as the game board. tap and press send a down and an up at one point and then drain the main
 * looper; send delivers a single event for gestures such as a drag.
 */
package com.dralavia.crazymonsters;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Touch events as a finger sends them, for the views that react to touch rather than click.
 */
public final class Touch {

    private Touch() {
    }

    /** A press and release at the centre of the view, then the main looper runs. */
    public static void tap(View view) {
        // The centre of the view, in its own coordinates.
        press(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A press and release at (x, y) in the view's own coordinates, then the main looper runs. */
    public static void press(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
        // Running the main looper lets work posted by the touch take effect before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    public static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch, so the view must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
