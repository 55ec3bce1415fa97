package app.graphics;

import android.graphics.Color;

/**
 * Palette of colors numbered from 1, with a default color for numbers outside the palette.
 */
public final class ColorPalette {

    private static final int[] palette = {
            Color.parseColor("#D3373E"),
            Color.parseColor("#24AC3F"),
            Color.parseColor("#2260D6"),
            Color.parseColor("#F2C634"),
            Color.parseColor("#F157D6"),
            Color.parseColor("#894EF5"),
            Color.parseColor("#72C3CC")
    };

    private static final int defaultColor = Color.parseColor("#0000FF");

    /**
     * Returns color for the given number, or the default color if the number is outside the palette
     *
     * @param levelClassNumber    number of the color, starting from 1
     * @return                      color for the number
     */
    public static int colorAt(int levelClassNumber) {
        // Numbers start at 1: colorAt(1) gives the first entry and colorAt(7) the last. Zero,
        // negatives and 8 or more give the default color.
        if (levelClassNumber <= 0 || levelClassNumber > palette.length) return defaultColor;
        return palette[levelClassNumber - 1];
    }

}
