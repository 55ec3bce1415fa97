/*
 * Builds a playable level from a text file. loadLevel opens the numbered file, and readLevelHeader
 * sets the board's counts and fills its 9×9 grid through readGrid and parseCell. The goal-type
 * line that follows picks a read* method, which consumes that goal's lines and returns the Goal.
 * The grid must be read before the goal, because readGrid counts big monsters into bigCellCount
 * and readGiantMonster passes that count on. All instance readers share one BufferedReader that
 * advances line by line, so each must consume exactly its own lines. Static helpers separately
 * parse the map config, the list of level goal types and queues of tutorial steps.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseIntArray;

import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.graphics.Tool;
import game.model.goal.ChainGoal;
import game.model.goal.ClearBoardGoal;
import game.model.goal.CollectGoal;
import game.model.goal.CollectRandomGoal;
import game.model.goal.ComboGoal;
import game.model.goal.EscapeGoal;
import game.model.goal.Goal;
import game.model.goal.GoalType;
import game.model.goal.GiantMonsterGoal;
import game.model.goal.IceBlockGoal;
import game.model.goal.IceGoal;
import game.model.goal.StoneGoal;
import game.model.goal.TimeGoal;
import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public final class LevelLoader {
    /**
     * Last level loaded successfully by any instance; it is set at the end of loadLevel or by
     * setCurrentLevel.
     */
    private static int currentLevel;
    /**
     * Indexed by a bit position taken from a random cell's type mask in parseCell; index 6
     * (NORMAL) is the fallback when the mask is empty.
     */
    private CellType[] candidateTypes = {CellType.BOMB, CellType.COUNT_DOWN_BOMB, CellType.HORIZONTAL_BOMB, CellType.VERTICAL_BOMB, CellType.HORIZONTAL_BOMB, CellType.KILLER, CellType.NORMAL};
    private Context context;
    private Board board;
    /**
     * Number of distinct big monsters found by the latest readGrid; it is reset there and read by
     * readGiantMonster.
     */
    private int bigCellCount = 0;
    /**
     * Level of the last loadLevel call, passed to every goal; it starts at 0, so reloadLevel
     * before any load reads level 0.
     */
    private int levelNumber;
    /**
     * Directory prefix for asset level files, always ending in a separator once set.
     */
    private String basePath;
    /**
     * True reads levels from assets; false reads them from the app's internal files directory in
     * loadLevel.
     */
    private boolean fromAssets;

    public LevelLoader(Context context, Board board, String pathToAssetsLevels) {
        this.context = context;
        this.board = board;
        setBasePath(pathToAssetsLevels);
        levelNumber = 0;
        fromAssets = true;
    }

    /**
     * Each line holds one integer, and the values become the step's text placements.
     */
    private static int[] readTutorialDirections(BufferedReader reader, int count) throws IOException {
        System.out.println("TUTORIAL___ readTutorialDescriptions count = " + count);
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = Integer.parseInt(reader.readLine());
            System.out.println("TUTORIAL___ direc = " + out[i]);
        }
        return out;
    }

    /**
     * Reads count raw lines with no trimming; past the end of the stream the entries become null.
     */
    private static String[] readTutorialDescriptions(BufferedReader reader, int count) throws IOException {
        System.out.println("TUTORIAL___ readTutorialDescriptions count = " + count);

        String[] out = new String[count];

        for (int i = 0; i < count; i++) {
            out[i] = reader.readLine();
            System.out.println("TUTORIAL___ descr = " + out[i]);

        }
        return out;
    }

    /**
     * Each line is two integers separated by one space, e.g. "3 5" gives new Point(3, 5); a
     * doubled space yields an empty part and a NumberFormatException.
     */
    private static Point[] readPoints(BufferedReader reader, int pointCount) throws IOException {
        Point[] points = new Point[pointCount];
        for (int i = 0; i < pointCount; i++) {
            String line = reader.readLine();
            String[] parts = line.split(" ");
            points[i] = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));

        }
        return points;
    }

    /**
     * Reads count groups, each a line with its size n followed by n point lines, e.g. "2", "0 1",
     * "0 2" gives one group of two points; groups stay in file order.
     */
    private static ArrayList<Point[]> readPointGroups(BufferedReader reader, int count) throws IOException {
        ArrayList<Point[]> array = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int pointCount = Integer.parseInt(reader.readLine());
            array.add(new Point[pointCount]);
            for (int j = 0; j < pointCount; j++) {
                String line = reader.readLine();
                String[] parts = line.split(" ");
                System.out.println("UNMASK__ parts = " + Arrays.toString(parts));
                array.get(i)[j] = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
        }
        System.out.println("UNMASK__ loader = " + Arrays.toString(array.toArray()));
        return array;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Ensures a trailing separator so loadLevel can append the file name directly, e.g. "levels"
     * becomes "levels/" on Android; a null path leaves basePath unchanged.
     */
    private void setBasePath(String path) {
        if (path != null) {
            basePath = path.endsWith(File.separator) ? path : path.concat(File.separator);
        }
    }

    /**
     * Format: one line with the move limit.
     */
    private Goal readClearBoard(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        return new ClearBoardGoal(board, moveLimit, levelNumber);
    }

    /**
     * Format: move limit, entry count n, then n lines "color count", e.g. "2 10" requires 10 of
     * color 2. A repeated color overwrites the earlier count, because SparseIntArray.put replaces
     * the value.
     */
    private CollectGoal readCollect(BufferedReader reader) throws IOException {
        String line;
        int moveLimit = Integer.parseInt(reader.readLine());
        int typeCount = Integer.parseInt(reader.readLine());

        SparseIntArray typesReq = new SparseIntArray(typeCount);
        int c;
        int count;
        while (typeCount > 0) {
            line = reader.readLine();
            String[] parts = line.split(" ");
            c = Integer.parseInt(parts[0]);
            count = Integer.parseInt(parts[1]);
            System.out.println("LEVEL__ COLLECT color = " + c + " count = " + count);
            typesReq.put(c, count);
            typeCount--;
        }
        return new CollectGoal(board, moveLimit, typesReq, levelNumber);
    }

    /**
     * Format: move limit, then the howMany count passed to CollectRandomGoal.
     */
    private CollectRandomGoal readCollectRandom(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int howMany = Integer.parseInt(reader.readLine());
        return new CollectRandomGoal(board, moveLimit, levelNumber, howMany);
    }

    /**
     * Format: the combo's move limit and sub-goal count, then for each sub-goal its type name
     * followed by that goal's own lines, including its own move limit. Sub-goals keep file order,
     * and an unknown name throws IllegalArgumentException from GoalType.valueOf.
     */
    private ComboGoal readCombo(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int goalCount = Integer.parseInt(reader.readLine());
        List<Goal> goals = new ArrayList<>(goalCount);
        for (int i = 0; i < goalCount; i++) {
            Goal tmp = null;
            GoalType goalType = GoalType.valueOf(reader.readLine());
            switch (goalType) {
                case CHAIN:
                    tmp = readChain(reader);
                    break;
                case COLLECT:
                    tmp = readCollect(reader);
                    break;
                case COLLECT_RANDOM:
                    tmp = readCollectRandom(reader);
                    break;
                case STONE:
                    tmp = readStone(reader);
                    break;
                case ESCAPE:
                    tmp = readEscape(reader);
                    break;
                case GIANT_MONSTER:
                    tmp = readGiantMonster(reader);
                    break;
                case TIME:
                    tmp = readTime(reader);
                    break;
                case ICE_BLOCK:
                    tmp = readIceBlock(reader);
                    break;
                case ICE:
                    tmp = readIce(reader);
                    break;
                case CLEAR_BOARD:
                    tmp = readClearBoard(reader);
                    break;
                default:
                    break;
            }
            goals.add(tmp);
        }
        return new ComboGoal(board, moveLimit, goals, levelNumber);
    }

    /**
     * Format: move limit, maximum escapes, then one "a b" line that becomes the Point given to
     * EscapeGoal.
     */
    private Goal readEscape(BufferedReader reader) throws IOException {
        String line;
        int moveLimit = Integer.parseInt(reader.readLine());
        int maxEscape = Integer.parseInt(reader.readLine());
        line = reader.readLine();
        String[] parts = line.split(" ");
        Point p = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        return new EscapeGoal(board, moveLimit, p, maxEscape, levelNumber);
    }

    /**
     * Only the move limit is read here; the monster count comes from bigCellCount, so readGrid
     * must have run for the same level first.
     */
    private Goal readGiantMonster(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        return new GiantMonsterGoal(board, moveLimit, bigCellCount, levelNumber);
    }

    /**
     * Format: move limit, then the required count.
     */
    private IceBlockGoal readIceBlock(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int iceRequired = Integer.parseInt(reader.readLine());

        return new IceBlockGoal(board, moveLimit, iceRequired, levelNumber);
    }

    /**
     * Format: move limit, then the required stone count.
     */
    private StoneGoal readStone(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int stoneRequired = Integer.parseInt(reader.readLine());

        return new StoneGoal(board, moveLimit, stoneRequired, levelNumber);
    }

    /**
     * Format: move limit, then the number of seconds.
     */
    private Goal readTime(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int seconds = Integer.parseInt(reader.readLine());

        return new TimeGoal(board, moveLimit, seconds, levelNumber);
    }

    /**
     * Re-reads the file for the current levelNumber, rebuilding the grid and returning a new goal
     * object.
     */
    public Goal reloadLevel() throws IOException {
        return loadLevel(levelNumber);
    }

    /**
     * Format: column count, total cell count, then one integer per row, where rows is total
     * divided by columns with integer division. E.g. 5 columns and 20 cells read 4 row values; a
     * column count of 0 throws ArithmeticException.
     */
    public static MapConfig readMapConfig(AssetManager assets, String configPath) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(configPath)));
        int columns = Integer.parseInt(reader.readLine());
        int totalCells = Integer.parseInt(reader.readLine());
        int rows = totalCells / columns;

        int[] cellTypes = new int[rows];
        for (int w = 0; w < rows; w++) {
            cellTypes[w] = Integer.parseInt(reader.readLine());
        }
        reader.close();
        return new MapConfig(columns, totalCells, cellTypes);
    }

    /**
     * Format: move limit, then the required chain count.
     */
    private ChainGoal readChain(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int chainCount = Integer.parseInt(reader.readLine());
        return new ChainGoal(board, moveLimit, chainCount, levelNumber);
    }

    public static void setCurrentLevel(int number) {
        currentLevel = number;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     * Reads steps until end of file. Each step is its type name, an element count, then lines that
     * depend on the type: TOUCH reads count points, point groups, descriptions and placements;
     * DRAW and MOVE read count points and one description; ONLY_TEXT reads count descriptions and
     * placements; SUPER_POWER reads count points, a Tool name and one description.
     */
    public static Queue<TutorialStep> readTutorialSteps(AssetManager assets, String tutorialPath) {
        Point[] points;
        Queue<TutorialStep> steps = new ArrayDeque<>();
        int[] textPlacements;
        String[] descriptions;

        ArrayList<Point[]> pointArrays;

        Tool superPowerType;
        String line;
        TutorialStep.StepType type;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(tutorialPath)))) {
            while ((line = reader.readLine()) != null) {
                type = TutorialStep.StepType.valueOf(line);
                System.out.println("UNMASK__ type = " + type.toString());

                int elemCount = Integer.parseInt(reader.readLine());
                // Reset for every step so that fields a type does not read reach the builder as
                // null instead of the previous step's values.
                points = null;
                textPlacements = null;
                descriptions = null;
                pointArrays = null;

                superPowerType = null;
                switch (type) {
                    case TOUCH:
                        points = readPoints(reader, elemCount);
                        pointArrays = readPointGroups(reader, elemCount);
                        descriptions = readTutorialDescriptions(reader, elemCount);
                        textPlacements = readTutorialDirections(reader, elemCount);

                        break;
                    case DRAW:
                        points = readPoints(reader, elemCount);
                        textPlacements = new int[1];
                        textPlacements[0] = 1;
                        descriptions = new String[1];
                        descriptions[0] = reader.readLine();

                        break;
                    case MOVE:
                        points = readPoints(reader, elemCount);
                        // textPlacements[0] stays 0 here, while DRAW and SUPER_POWER set it to 1.
                        textPlacements = new int[1];
                        descriptions = new String[1];
                        descriptions[0] = reader.readLine();

                        break;
                    case ONLY_TEXT:
                        descriptions = readTutorialDescriptions(reader, elemCount);
                        textPlacements = readTutorialDirections(reader, elemCount);

                        break;
                    case SUPER_POWER:
                        points = readPoints(reader, elemCount);
                        line = reader.readLine();
                        superPowerType = Tool.valueOf(line);
                        descriptions = new String[1];
                        descriptions[0] = reader.readLine();
                        textPlacements = new int[1];
                        textPlacements[0] = 1;

                        break;
                    default:
                        break;
                }
                TutorialStep.StepBuilder stepBuilder = new TutorialStep.StepBuilder(type);
                stepBuilder.setPositions(points);
                stepBuilder.setPositionGroups(pointArrays);
                stepBuilder.setDescriptions(descriptions);
                stepBuilder.setTextPlacements(textPlacements);
                stepBuilder.setSuperPowerType(superPowerType);
                steps.add(stepBuilder.build());
            }
        } catch (IOException e) {
            // Only IOException is caught, which returns the steps built so far; parse errors such
            // as NumberFormatException or IllegalArgumentException propagate to the caller.
            e.printStackTrace();
        }
        return steps;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    /**
     * Opens "<basePath><level>.txt" in assets, e.g. basePath "levels/" and level 3 open
     * "levels/3.txt", or "<level>.txt" under getFilesDir otherwise. Reading the header replaces
     * the board's grid contents in place, so the board already shows the new level before the goal
     * is returned.
     */
    public Goal loadLevel(int level) throws IOException {
        String line;

        BufferedReader reader;

        if (fromAssets) {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(basePath + level + ".txt")));
        } else {
            reader = new BufferedReader(new FileReader(new File(context.getFilesDir(), level + ".txt")));
        }
        // Set before any goal is read, because every read* method passes levelNumber to its goal.
        levelNumber = level;
        // Must come before the goal section: it consumes the header and grid lines and sets
        // bigCellCount.
        readLevelHeader(reader);
        line = reader.readLine();

        GoalType type = GoalType.valueOf(line);
        Goal goal = null;
        switch (type) {

            case CHAIN:
                goal = readChain(reader);
                break;
            case COLLECT:
                goal = readCollect(reader);
                break;
            case COLLECT_RANDOM:
                goal = readCollectRandom(reader);
                break;
            case COMBO:
                goal = readCombo(reader);
                break;
            case ESCAPE:
                goal = readEscape(reader);
                break;
            case GIANT_MONSTER:
                goal = readGiantMonster(reader);
                break;
            case ICE_BLOCK:
                goal = readIceBlock(reader);
                break;
            case ICE:
                goal = readIce(reader);
                break;
            case STONE:
                goal = readStone(reader);
                break;
            case CLEAR_BOARD:
                goal = readClearBoard(reader);
                break;
            case TIME:
                goal = readTime(reader);
                break;
            default:
                break;
        }
        try {
            line = reader.readLine();
            goal.setBonus(Integer.parseInt(line));
        } catch (NumberFormatException | NullPointerException e) {
            // the bonus line is optional
        }
        reader.close();
        // Reached only when parsing succeeds, so a load that throws leaves currentLevel on the
        // previous level.
        currentLevel = levelNumber;
        return goal;
    }

    /**
     * Format: upcoming count, type count, then the nine grid lines. Both counts are stored on the
     * board before the grid is parsed, so the board.nextMonsterType calls made for random cells
     * run after the new counts are set.
     */
    private void readLevelHeader(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        int upcoming = Integer.parseInt(line);
        line = reader.readLine();
        int typeCount = Integer.parseInt(line);
        board.setTypeCount(typeCount);
        board.setUpcomingCount(upcoming);
        readGrid(reader);
        System.out.println("LevelLoader__ ______________________________________________");
    }

    // A cell value is a bit field: empty flag, type, color, killer color, frozen, random,
    // random color mask, random type mask, hidden, stunned and cooldown.
    private Monster parseCell(int num) {
        // Bits from lowest: 0 non-empty flag, 1-4 CellType index, 5-8 color minus one, 9-12 killer
        // color, 13 frozen, 14 random, 15-20 color mask, 21-27 type mask, 28 hidden, 29 stunned,
        // 30-31 cooldown. E.g. 35 (binary 100011) is non-empty, with type index 1, color 2 and
        // every flag clear.
        boolean isEmpty, isFrozen, isHidden, isStunned, isRandom;
        isEmpty = (1 & num) == 0;
        num >>= 1;
        int type = (num & 15);
        // Values 0-15 index CellType.values(), so level files depend on the enum's declaration
        // order; an index past its last constant throws ArrayIndexOutOfBoundsException.
        CellType cellType = CellType.values()[type];
        num >>= 4;
        // The color is stored minus one, so a field value of 0 means color 1.
        int color = (num & 15) + 1;
        num >>= 4;
        int killerColor = (num & 15);
        num >>= 4;
        isFrozen = (num & 1) == 1;
        num >>= 1;
        isRandom = (num & 1) == 1;
        num >>= 1;


        int randomColors = (num & 63);
        num >>= 6;

        int randomTypes = (num & 127);
        num >>= 7;

        isHidden = (num & 1) == 1;
        num >>= 1;

        isStunned = (num & 1) == 1;
        num >>= 1;
        // Bit 30 gives cooldown 1 and bit 31, the sign bit, forces 2; the arithmetic shifts keep
        // that sign bit set, so the (num >> 1) & 1 test still sees it.
        int cooldown = num & 1;
        if (((num >> 1) & 1) == 1) {
            cooldown = 2;
        }
        System.out.println("LevelLoader__ isEmpty = " + isEmpty);
        System.out.println("LevelLoader__ type = " + cellType);
        System.out.println("LevelLoader__ color = " + color);
        System.out.println("LevelLoader__ killerColor = " + killerColor);
        System.out.println("LevelLoader__ isFrozen = " + isFrozen);
        System.out.println("LevelLoader__ isRandom = " + isRandom);
        System.out.println("LevelLoader__ randomColors = " + randomColors);
        System.out.println("LevelLoader__ randomType = " + randomTypes);
        System.out.println("LevelLoader__ __________________________________________________");
        // Order matters: the empty flag wins over everything else. A non-random EMPTY type becomes
        // a frozen, hidden or stunned placeholder in that priority, so frozen and hidden together
        // give the frozen one.
        if (isEmpty) {
            System.out.println("EMPTY___");
            return Monster.INVISIBLE;
        } else if (cellType == CellType.EMPTY && !isRandom && isFrozen) {
            Monster m = new Monster(0, 0, 10);
            m.setFrozen(true);
            return m;

        } else if (cellType == CellType.EMPTY && !isRandom && isHidden) {
            Monster m = new Monster(0, 0, 11);
            m.setHidden(true);
            return m;

        } else if (cellType == CellType.EMPTY && !isRandom && isStunned) {
            Monster m = new Monster(0, 0, 12);
            m.setStunned(true);
            return m;
        } else if (cellType == CellType.EMPTY && !isRandom) {
            return Monster.EMPTY;
        }
        Monster cell;
        // Random cells ignore the stored type and color fields; both are drawn from the masks
        // instead.
        if (isRandom) {
            List<Integer> colors = new ArrayList<>();
            int counter = 0;
            // Bit k of the color mask allows color k+1, e.g. mask 5 (binary 000101) allows colors
            // 1 and 3, and one of them is picked uniformly.
            while (randomColors != 0) {
                if ((randomColors & 1) == 1) {
                    colors.add(counter + 1);
                }
                counter++;
                randomColors >>= 1;
            }
            int whichWeChoose;
            if (!colors.isEmpty()) {
                whichWeChoose = GameConfig.random.nextInt(colors.size());
            } else whichWeChoose = 0;
            // An empty mask leaves the color to the level's own colors.
            color = colors.isEmpty() ? board.nextMonsterType() : colors.get(whichWeChoose);

            List<Integer> types = new ArrayList<>();
            counter = 0;
            // Bit k of the type mask allows candidate index k, e.g. mask 34 (binary 0100010)
            // allows 1 and 5; an empty mask falls back to index 6. Index 1 always yields a
            // count-down BombCell and index 5 a KILLER in the drawn color.
            while (randomTypes != 0) {
                if ((randomTypes & 1) == 1) {
                    types.add(counter);
                }
                counter++;
                randomTypes >>= 1;
            }

            int start, x, z;
            if (!types.isEmpty()) {
                start = GameConfig.random.nextInt(types.size());
            } else start = 0;
            z = types.size();
            if (z != 0) {
                x = types.get(start);
            } else {
                x = 6;
            }

            switch (x) {

                case 1: {
                    cell = new BombCell(0, 0, 4);
                    break;
                }


                case 5: {
                    cell = new Monster(0, 0, color, CellType.KILLER);

                    break;
                }
                default: {

                    cell = new Monster(0, 0, color, candidateTypes[x]);

                    break;
                }
            }

        } else {
            // BIG and BIG2 build BigMonster objects that readGrid spreads over a block; GOOD uses
            // its own fixed third argument in place of the parsed color.
            switch (cellType) {
                case BIG:
                    cell = new BigMonster(0, 0, 9, 4, 3);
                    break;
                case BIG2:
                    cell = new BigMonster(0, 0, 9, 2, 2);
                    break;

                case COUNT_DOWN_BOMB:
                    cell = new BombCell(0, 0, 4);
                    break;
                case GOOD:
                    cell = new Monster(0, 0, 13, cellType);
                    break;
                default:
                    cell = new Monster(0, 0, color, cellType);
                    break;
            }
        }
        // The frozen, hidden, stunned and cooldown fields apply to random cells as well as fixed
        // ones.
        cell.setFrozen(isFrozen);
        cell.setHidden(isHidden);
        cell.setStunned(isStunned);
        cell.setCooldown(cooldown);
        return cell;
    }

    /**
     * Format: a count line, then that many goal type names; an unknown name throws
     * IllegalArgumentException from GoalType.valueOf.
     */
    public static GoalType[] readLevelTypes(AssetManager assets, String levelsFile) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(levelsFile)));
        int count = Integer.parseInt(reader.readLine());
        GoalType[] goalTypes = new GoalType[count];
        for (int i = 0; i < count; i++) {
            goalTypes[i] = GoalType.valueOf(reader.readLine());
        }
        reader.close();
        return goalTypes;
    }

    /**
     * Parses exactly 9 lines of 9 space-separated values into the board's grid array in place; a
     * line with fewer values throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    private void readGrid(BufferedReader reader) throws IOException {
        int num;
        bigCellCount = 0;
        Monster[][] grid = board.getGrid();
        for (int row = 0; row < 9; row++) {
            String line = reader.readLine();
            String[] parts = line.split(" ");
            System.out.println("LevelLoader__ line " + row + " = " + Arrays.toString(parts));
            for (int col = 0; col < 9; col++) {

                num = Integer.parseInt(parts[col]);
                // Cells for which board.getCellAt reports BIG keep their current object; their
                // numbers on the line are parsed but not used.
                if (board.getCellAt(row, col).getType() != CellType.BIG) {
                    grid[row][col] = parseCell(num);
                    grid[row][col].setPosition(row, col);
                    if (grid[row][col].getClass() == BigMonster.class) {
                        // Counted once per BigMonster, before its copies are written, so
                        // bigCellCount is the number of big monsters rather than the cells they
                        // cover.
                        bigCellCount++;
                        // a big monster fills a square block of cells
                        int size = ((BigMonster) grid[row][col]).getBlockSize();
                        // The same object is stored in every cell of the size × size block that
                        // starts at (row, col) and extends down and right, e.g. size 2 at (3, 4)
                        // fills (3,4), (3,5), (4,4) and (4,5).
                        for (int i = row; i < row + size; i++) {
                            for (int j = col; j < col + size; j++) {
                                grid[i][j] = grid[row][col];
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Format: move limit, then the required ice count.
     */
    private IceGoal readIce(BufferedReader reader) throws IOException {
        int moveLimit = Integer.parseInt(reader.readLine());
        int iceRequired = Integer.parseInt(reader.readLine());

        return new IceGoal(board, moveLimit, iceRequired, levelNumber);
    }
}
