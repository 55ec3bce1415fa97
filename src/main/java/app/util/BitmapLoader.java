/*
 * Static helpers that turn asset images into bitmaps of a given size: loadBitmaps lists a folder
 * and calls loadBitmap for each file, which decodes it, scales it and frees the unscaled copy.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.game.monster.Monster;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes asset images scaled to the size asked for. While loading is disabled every load returns
 * null.
 */
public final class BitmapLoader {

    /**
     * volatile so a change made on one thread is seen by loads on any other.
     */
    private static volatile boolean loadingEnabled = true;

    public static void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    /**
     * Returns the image scaled to exactly width x height, or null when it cannot be read.
     */
    public static Bitmap loadBitmap(AssetManager assets, String path, int width, int height) {
        if (!loadingEnabled)
            return null;

        // The stream is closed on every path, the early null returns included.
        try (InputStream assetStream = assets.open(path)) {
            Bitmap decoded = BitmapFactory.decodeStream(assetStream);
            if (decoded == null)
                return null;

            // filter true scales with bilinear filtering; createScaledBitmap can hand back the
            // same bitmap when the size already matches, and that one must not be recycled.
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            if (scaled != decoded)
                decoded.recycle();
            return scaled;
        } catch (IOException e) {
            // A missing or unreadable file yields null here, so callers get null entries rather
            // than an exception.
            System.err.println("BitmapLoader__ loadBitmap() IOException = " + e.getMessage());
            return null;
        }
    }

    /**
     * Loads every image of the folder in listing order, which is name order, so frame "10" comes
     * before frame "2" unless the names are zero-padded. Returns null when the folder is missing
     * or empty.
     */
    public static Bitmap[] loadBitmaps(AssetManager assets, String path, int width, int height) {
        String[] names;
        try {
            names = assets.list(path);
        } catch (IOException e) {
            System.err.println("BitmapLoader__ loadBitmaps() IOException = " + e.getMessage());
            return null;
        }

        if (names == null || names.length == 0)
            return null;

        // Entries can be null one by one; with loading disabled the array is still built, all
        // null, rather than null itself.
        Bitmap[] bitmaps = new Bitmap[names.length];
        for (int i = 0; i < names.length; i++) {
            bitmaps[i] = loadBitmap(assets, path + File.separator + names[i], width, height);
        }
        return bitmaps;
    }

    /**
     * Nothing to load: the game view draws every monster, a newly spawned one too, from the
     * GameBitmaps that LoadingDialog filled.
     */
    public static void loadMonsterBitmap(Context context, Monster monster, int size) {
    }
}
