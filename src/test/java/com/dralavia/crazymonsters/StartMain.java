/*
 * Renders the main menu on a phone-sized screen of 411 by 891 dp at xxhdpi and saves it as a PNG,
 * so the screen can be looked at without a device. It asserts nothing and fails only when setup,
 * drawing or writing throws.
 */
package com.dralavia.crazymonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dralavia.crazymonsters.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game: the real MainActivity through its lifecycle under Robolectric (the app's host here),
 * then writes a picture of its screen to target/main-menu.png. Run: mvn -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartMain {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs layout and posted work so the decor view has its size before a bitmap is made from
        // it; a width or height of 0 makes createBitmap throw.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/main-menu.png").getAbsoluteFile();
        // Creates the target folder when missing; if it cannot be made, the write below fails
        // instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu drawn to " + file);
    }
}
