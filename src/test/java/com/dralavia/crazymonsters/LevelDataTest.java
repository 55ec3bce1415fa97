/*
 * Checks that the shipped asset data agrees with itself and with the code. The goal types in
 * levels_info.txt are compared with the map's item count and with every level file, every asset
 * path written as a literal in the main sources is opened, and every tutorial named by a tool
 * unlock threshold is parsed. All reads go through the application's AssetManager, which
 * Robolectric serves from the app's assets.
 */
package com.dralavia.crazymonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import app.graphics.Board;
import app.graphics.Tool;
import app.util.GameConfig;
import app.util.LevelLoader;
import app.util.TutorialStep;
import game.model.goal.Goal;
import game.model.goal.GoalType;

/** The level data that the map, LevelLoader and the tutorials read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the sandbox of the other tests
public class LevelDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AssetManager assets = app.getAssets();

    /** The map shows levels 1 .. totalItems, and a won level opens the next, so each has a file. */
    @Test
    public void everyLevelOfTheMapLoadsIntoTheGoalLevelsInfoNames() throws Exception {
        // levels_info.txt holds one goal type per level, so its length is the number of playable
        // levels and entry level - 1 is the type that level must load as.
        GoalType[] types = LevelLoader.readLevelTypes(assets, "config/levels_info.txt");
        assertEquals(LevelLoader.readMapConfig(assets, "config/map.txt").totalItems, types.length);
        for (int level = 1; level <= types.length; level++) {
            // Each level gets a fresh Board, so cells of one level cannot carry into the next.
            Goal goal = new LevelLoader(app, new Board(), "levels").loadLevel(level);
            assertEquals("level " + level, types[level - 1], goal.getType());
            assertEquals(level, goal.getLevelNumber());
        }
    }

    /** Every whole asset path written in the code (literals joined, none ending in a variable) opens. */
    @Test
    public void everyAssetPathInTheCodeOpens() throws Exception {
        // Matches a quoted string that starts with one of the five asset roots; the negative
        // lookahead drops a literal followed by +, because its path ends in a runtime value and
        // cannot be opened as written. For example "levels/" + n is skipped, while
        // "config/map.txt" is kept.
        Pattern literal = Pattern.compile("\"((?:graphics|fonts|config|levels|tutorialLevels)/[^\"]*)\"(?!\\s*\\+)");
        int paths = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Removing every quote-plus-quote join first merges split literals, so "fonts/" +
                // "x.ttf" is matched as "fonts/x.ttf".
                Matcher m = literal.matcher(new String(Files.readAllBytes(file)).replaceAll("\"\\s*\\+\\s*\"", ""));
                // paths counts every match across all files, for the final check.
                for (; m.find(); paths++) {
                    String[] inside = assets.list(m.group(1));
                    // A non-empty list means the path is an existing folder; otherwise the path is
                    // opened as a file, which throws when it is absent, so an empty folder fails
                    // as well.
                    if (inside == null || inside.length == 0) {
                        assets.open(m.group(1)).close(); // a file, or FileNotFoundException
                    }
                }
            }
        }
        // Guards against a pattern or source root that matches nothing and would pass without
        // checking anything.
        assertTrue(paths > 0);
    }

    /** Each tutorial parses into steps with text; the tools' unlock levels teach their tool. */
    @Test
    public void everyTutorialParses() throws Exception {
        // Thresholds past the last playable level are skipped.
        int playable = LevelLoader.readLevelTypes(assets, "config/levels_info.txt").length;
        Set<TutorialStep.StepType> seen = EnumSet.noneOf(TutorialStep.StepType.class);
        Set<Tool> taught = EnumSet.noneOf(Tool.class);
        for (int level : GameConfig.levelThresholds) {
            if (level > playable) {
                continue;
            }
            // Each threshold level has its own tutorial file, named by the level number.
            Queue<TutorialStep> steps = LevelLoader.readTutorialSteps(assets, "tutorialLevels/" + level + ".txt");
            assertFalse("tutorial " + level, steps.isEmpty());
            for (TutorialStep step : steps) {
                // Only the first description of each step has to hold text.
                assertFalse("tutorial " + level, step.getDescriptions()[0].trim().isEmpty());
                seen.add(step.getType());
                if (step.getType() == TutorialStep.StepType.SUPER_POWER) {
                    // A SUPER_POWER step must teach a tool that unlocks on the very level of its
                    // tutorial.
                    assertEquals(level, step.getSuperPowerType().getUnlockLevel());
                    taught.add(step.getSuperPowerType());
                }
            }
        }
        // Across all tutorials together, every step type appears at least once.
        assertEquals(EnumSet.allOf(TutorialStep.StepType.class), seen);
        // Every tool except EMPTY_TYPE is taught by some tutorial.
        assertEquals(EnumSet.complementOf(EnumSet.of(Tool.EMPTY_TYPE)), taught);
    }
}
