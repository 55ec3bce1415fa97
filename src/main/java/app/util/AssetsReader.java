/*
 * Reads game data from the app's assets and shared preferences: drawables from single files or
 * whole asset folders, unlock levels for four tools, and the spinner's number list for the current
 * level range. Both config readers take the last opened level from preferences, defaulting to 1,
 * and return null on an IOException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import app.graphics.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

public final class AssetsReader {

    /**
     * Returns null for a null context or an unreadable asset; the stream is closed by
     * try-with-resources either way.
     */
    public static Drawable loadDrawable(Context context, String path) {
        if (context != null) {
            try (InputStream assetStream = context.getAssets().open(path)) {

                return Drawable.createFromStream(assetStream, null);
            } catch (IOException e) {
                System.err.println("AssetsReader__ loadDrawable() IOException = " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lists the entries of an asset folder and loads each; an entry that fails to load leaves null
     * in its slot, an empty folder gives an empty array, and a failed listing gives null.
     */
    public static Drawable[] loadDrawables(Context context, String path) {

        if (context == null)
            return null;

        String[] paths = null;
        try {
            paths = context.getAssets().list(path);
        } catch (IOException e) {
            System.err.println("AssetsReader__ loadDrawables() IOException = " + e.getMessage());
            e.printStackTrace();
        }

        if (paths == null)
            return null;

        Drawable[] drawables = new Drawable[paths.length];

        for (int i = 0; i < paths.length; i++) {
            drawables[i] = loadDrawable(context, path + File.separator + paths[i]);
        }
        return drawables;
    }

    /**
     * Reads one integer per line for the first four Tool values and stores 0 once the tool is
     * available. For example an unlock level of 6 stays 6 when the last opened level is 5 and the
     * tool is not purchased, and becomes 0 at level 6 or when its name is in the purchased set.
     * Only IOException is caught; a non-numeric line throws NumberFormatException.
     */
    public static int[] getSpecialElementsLevels(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);

        Set<String> set = prefs.getStringSet("com.dralavia.crazymonsters.PURCHASED_SUPER_POWERS", null);
        int lastOpenedLevel = prefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1);

        // The length follows superPowerPrices, which has four entries, matching the four lines the
        // loop reads.
        int[] levels = new int[GameConfig.superPowerPrices.size()];

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("config/special_elements_list.txt")))) {

            Tool[] tools = Tool.values();
            for (int i = 0; i < 4; i++) {
                int level = Integer.valueOf(reader.readLine());

                if (lastOpenedLevel >= level || (set != null && set.contains(tools[i].toString()))) {
                    level = 0;
                }

                levels[i] = level;
            }

        } catch (IOException e) {
            System.err.println("AssetsReader__ getSuperPowersLevels() IOException = " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return levels;
    }

    /**
     * Finds the first header line "low high count" whose range holds the last opened level (low
     * inclusive, high exclusive), skips count lines, one more when lives are not full, and parses
     * the next line as space-separated integers. For example with header "1 5 2", level 3 and full
     * lives, two lines are skipped and the third after the header is returned.
     */
    public static int[] loadSpinnerElementNumbers(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);

        int lastOpenedLevel = prefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1);

        int[] counts;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("config/spinner_elements_list.txt")))) {

            int count = 0;
            // Only a matching header has its count lines skipped; after a header that does not
            // match, the very next line is read as a header too.
            while (reader.ready()) {
                String data = reader.readLine();
                String[] dataArray = data.split(" ");
                int low = Integer.parseInt(dataArray[0]);
                int high = Integer.parseInt(dataArray[1]);

                if (lastOpenedLevel >= low && lastOpenedLevel < high) {
                    count = Integer.parseInt(dataArray[2]);

                    if (!LifeManager.isFull()) {
                        count++;
                    }
                    for (int k = 0; k < count; k++) {
                        reader.readLine();
                    }
                    break;
                }
            }

            String s = reader.readLine();
            System.out.println("SPINNER_BUG s = " + s);
            String[] array = s.split(" ");
            int[] numbers = new int[array.length];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(array[i]);
            }

            counts = numbers;

        } catch (IOException e) {
            System.err.println("AssetsReader__ loadSpinnerElementNumbers() IOException = " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return counts;
    }
}
