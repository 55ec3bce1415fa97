package app.graphics;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.util.GameConfig;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Board represents the game logic/model with no rendering/graphics details.
 * i.e. it only has logical and gameplay elements.
 */
public class Board {

    private int typeCount;

    private int rows,columns;

    private int upcomingCount;

    private int level;

    private int score;

    /**
     * Grid with the only state of all monsters needed to make decisions
     */
    private Monster[][] grid;

    private List<Monster> upcoming;
    
    private int[] typeCounts;

    /**
     * Defines how many other monsters have to match to be "activated".
     */
    private int matchLength;

    private int removedCount;

    // temporary used while searching for the path
    private int[][] distances;
    // marks cells when searching for a match of cells with the same color length>=matchLength
    private int[][] marks;

    // shuffled list of normal types
    private List<Integer> deck = new ArrayList<Integer>();

    private int deckIndex;

    private int freeCount = 0;

    private int spawnedCount = 0;

    private int thawedCount = 0;

    private int brokenIceBlocks = 0;

    private int brokenStones = 0;
    
    private int brokenChains = 0;
    
    private int escapedCount = 0;
    
    private int bigMonstersKilled = 0;
    
    public Board(int rows, int columns, int typeCount, int upcomingCount,
            int matchLength) {
        this.columns = columns;
        this.rows = rows;
        // Stored as the number of other cells that must match besides the tested cell itself. The
        // default 4 is stored as 3, so a line of 1 + 3 matching cells is enough.
        this.matchLength = matchLength - 1;
        this.upcomingCount = upcomingCount;
        this.typeCount = typeCount;
        grid = new Monster[this.rows][this.columns];
        distances = new int[this.rows][this.columns];
        marks = new int[this.rows][this.columns];
        upcoming = new LinkedList<Monster>();
        // init empty cells
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                grid[i][j] = Monster.EMPTY;
            }
        }

        typeCounts = new int[6];
    }

    public Board() {
        // Default game: a 9x9 board, 6 types, 3 previews and matches of 4.
        this(9, 9, 6, 3, 4);
    }

    /**
     * Do the breadth-first search to fill in 'distances' array. We stop
     * searching when target is found. Wave-like fill
     */
    private void fillDistances(int startx, int starty, int endx, int endy) {
        // When start equals end, distances stay as seeded, so findPath reads 0 at the end and
        // returns null.
        if (startx == endx && starty == endy) {
            return;
        }

        Deque<ColoredPoint> dq = new LinkedList<ColoredPoint>();
        dq.addFirst(new ColoredPoint(startx, starty, -1));

        // Breadth-first search. Cells are added at the front and taken from the back, so the deque
        // works as a FIFO queue and cells are visited in order of their distance from the start.
        while (dq.isEmpty() == false) {
            ColoredPoint pt = dq.removeLast();
            int x = pt.getX();
            int y = pt.getY();
            final int color = pt.getColor() - 1;
            // The start enters with color -1 and is written as -1; each step away is one lower
            // (-2, -3, ...). A negative value therefore marks a visited cell and its step count, 0
            // marks an unvisited empty cell, and a positive sprite index marks an occupied cell,
            // which is never entered.
            distances[x][y] = color + 1;
            if (x == endx && y == endy) {
                break;
            }

            if (x > 0) {
                // check left
                if (distances[x - 1][y] == 0) {
                    dq.addFirst(new ColoredPoint(x - 1, y, color));
                }
            }
            if (y > 0) {
                // check up
                if (distances[x][y - 1] == 0) {
                    dq.addFirst(new ColoredPoint(x, y - 1, color));
                }

            }

            if (x < rows - 1) {
                // check right
                if (distances[x + 1][y] == 0) {
                    dq.addFirst(new ColoredPoint(x + 1, y, color));
                }
            }

            if (y < columns - 1) {
                // check down
                if (distances[x][y + 1] == 0) {
                    dq.addFirst(new ColoredPoint(x, y + 1, color));
                }
            }

        }
    }

    // if occupied, random position will be found
    private Monster placeRandomly(Monster m) {
        LinkedList<Point> locs = new LinkedList<Point>();
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                if (grid[x][y] == Monster.EMPTY) {
                    locs.add(new Point(x, y));
                }
            }
        }

        if (locs.isEmpty()) {
            return null;
        }

        int pos = GameConfig.random.nextInt(locs.size());

        // Leaves m unchanged and returns null when no empty cell is left.
        m.setPosition(locs.get(pos).getX(), locs.get(pos).getY());
        return m;
    }

    /**
     * Calculate score for the path of different length
     */
    private int scoreFor(List<Point> path) {
        // A null list, for example from a failed explosion search, scores nothing.
        if (path == null) {
            return 0;
        }
        // Scores by path size. Any size not listed, including sizes above 17, falls through to
        // 1000.
        switch (path.size()) {
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 10;
        case 7:
            return 20;
        case 8:
            return 50;
        case 9:
            return 100;
        case 10:
        case 11:
        case 12:
        case 13:
            return 200;
        case 14:
        case 15:
        case 16:
        case 17:
            return 500;
        }

        return 1000;
    }

    private void refillUpcoming() {
        upcoming.clear();
        List<Point> emptyCells = new LinkedList<Point>();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (grid[i][j] == Monster.EMPTY) {
                    emptyCells.add(new Point(i, j));
                }
            }
        }

        // Shuffling and then taking the first cells gives distinct random empty positions, so two
        // previews never share a cell.
        Collections.shuffle(emptyCells);

        int cnt = 0;

        cnt = emptyCells.size();
        // freeCount records every empty cell, before it is limited by upcomingCount. For example,
        // 5 empty cells with upcomingCount 3 give freeCount 5 and three previews.
        freeCount = cnt;
        cnt = Math.min(cnt, upcomingCount);

        for (int i = 0; i < cnt; i++) {
            Monster m = new Monster(emptyCells.get(i),
                    nextMonsterType());
            upcoming.add(m);
        }
    }

    /**
     * Place upcoming cells and create new ones to shown
     */
    public List<Monster> placeUpcoming() {
        int cnt = upcoming.size();
        List<Monster> result = new ArrayList<Monster>(cnt);
        for (Monster m : upcoming) {
            // position has been taken, or lies in a hole
            if (grid[m.getX()][m.getY()] != Monster.EMPTY) {
                placeRandomly(m);
            }

            grid[m.getX()][m.getY()] = m;

            result.add(m);
        }

        // Refilling after placement means the new previews are chosen among cells still empty
        // after this batch.
        refillUpcoming();
        spawnedCount += cnt;
        
        return result;
    }

    public void setTypeCount(int cnt) {
        this.typeCount = cnt;
        deckIndex = 0;
        // fill the deck
        deck.clear();
        for (int i = 1; i <= typeCount; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck);
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setUpcomingCount(int count) {
        this.upcomingCount = count;
        // Previews are rebuilt at once so their number follows the new count.
        refillUpcoming();
        System.out.println("setUpcomingMonstersCount");
    }

    /**
     * Max value for upcomingCount is equal to freeCount (how many cells are
     * free)
     */
    public int getFreeCount() {
        // freeCount is 0 before the first refill as well as when no cell was free, so a refill is
        // run to get a current value.
        if (freeCount == 0) {
            refillUpcoming();
        }
        
        return freeCount;
    }
    
    public int getEscapedCount() {
        return escapedCount;
    }
    
    public int[] getTypeCounts() {
        return typeCounts;
    }
    
    public int getRemovedCount() {
        return removedCount;
    }
    
    public Monster[][] getGrid() {
        return grid;
    }
    public int getMonsterCount() {
        int result = 0;
        for (Monster[] row : grid) {
            for (Monster m : row) {
                if (m == Monster.INVISIBLE || m == Monster.EMPTY
                        || m.isFrozen() || m.isHidden() || m.isStunned()
                        || m.getCooldown() != 0 
                        || m.getType() == CellType.BIG 
                        || m.getType() == CellType.ICE_BLOCK
                        || m.getType() == CellType.DOOR 
                        || m.getType() ==  CellType.GOOD
                        ) {
                    continue;
                }
                result++;
            }
        }

        return result;
    }

    /**
     * Random empty position, or null if there is none
     */
    public Point pickEmptyPosition() {
        List<Point> pts = new ArrayList<Point>();

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (grid[i][j] == Monster.EMPTY) {
                    pts.add(new Point(i, j));
                }
            }
        }

        if (pts.isEmpty()) {
            return null;
        }

        Point r = pts.get(GameConfig.random.nextInt(pts.size()));
        System.out.println("WIN__ " + r.getX() + " " + r.getY());
        return new Point(r.getX(), r.getY());
    }

    /**
     * Until there are no monsters in the current deck, return monster type (but
     * at least 1) from the shuffled deck
     */
    public int nextMonsterType() {
        // Types are dealt from the shuffled deck and reshuffled once used up, so each type appears
        // once per typeCount draws. If setTypeCount was never called, the deck is empty and type 1
        // is always returned.
        if (deckIndex >= deck.size()) {
            // empty deck
            if (deckIndex == 0) {
                return 1;
            }

            Collections.shuffle(deck);
            deckIndex = 0;
        }

        return deck.get(deckIndex++);
    }

    public Monster pickRandomNormalCell() {
        List<Monster> pts = new ArrayList<Monster>();

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (grid[i][j] != Monster.EMPTY
                        && grid[i][j] != Monster.INVISIBLE
                        && grid[i][j].getType() == CellType.NORMAL
                        && grid[i][j].isHidden() == false
                        && grid[i][j].isStunned() == false
                        && grid[i][j].isFrozen() == false
                        ) {
                    pts.add(grid[i][j]);
                }
            }
        }

        if (pts.isEmpty()) {
            return null;
        }

        return pts.get(GameConfig.random.nextInt(pts.size()));
    }

    public int getLevel() {
        return level;
    }
    
    public int getSpawnedCount() {
        return spawnedCount;
    }
    
    public List<Monster> getUpcomingCells() {
        // check if some cell is blocked/used and move it to another
        for (Monster m : upcoming) {
            // As in placeUpcoming, any non-EMPTY cell, INVISIBLE included, makes the preview
            // move.
            if (grid[m.getX()][m.getY()] != Monster.EMPTY) {
                placeRandomly(m);
            }
        }
        return upcoming;
    }
    
    public void incrementBigMonstersKilled() {
        bigMonstersKilled++;
    }
    public void incrementEscapedCount() {
        escapedCount++;
    }

    /**
     * Find path from start to end positions, approximately with BFS usage
     * 
     * @return path to be followed or null if not possible
     */
    private ArrayList<Point> calcPath(int startx, int starty, int endx, int endy) {

        // The target must be an EMPTY cell. Any other cell, including INVISIBLE, rejects the move
        // before any search runs.
        if (grid[endx][endy] != Monster.EMPTY) {
            System.out.println("MOVE__ moving = null !endx endy empty square");
            return null;
        }

        // fill the distances with known values
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // EMPTY = 0 matches 'unvisited' distance
                distances[i][j] = grid[i][j].getSpriteIndex();
            }
        }

        return findPath(startx, starty, endx, endy);
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public int getBigMonstersKilled() {
        return bigMonstersKilled;
    }
    
    public int getBrokenStones() {
        return brokenStones;
    }
    
    public int getThawedCount() {
        return thawedCount;
    }
    
    public void addBrokenStones(int count) {
        // Non-positive amounts are ignored, so brokenStones never decreases. addBrokenIceBlocks and
        // addThawed follow the same rule.
        if (count > 0) {
            brokenStones += count;
        }
    }
    
    private ArrayList<Point> findPath(int startx, int starty, int endx, int endy) {
        fillDistances(startx, starty, endx, endy);

        // if end is found, trace and reverse array
        if (distances[endx][endy] < 0) {
            ArrayList<Point> path = new ArrayList<Point>(Math.abs(distances[endx][endy]));
            tracePath(endx, endy, path);
            // tracePath collects cells from end to start, so the list is reversed to begin at the
            // start cell.
            Collections.reverse(path);
            return path;
        }

        return null;
    }

    /**
     * Try to make a move and return the path and the explosions found at the
     * end position. If there is no path, an empty result is returned.
     */
    public MoveResult makeMove(int startx, int starty, int endx, int endy) {
        ArrayList<Point> path = calcPath(startx, starty, endx, endy);

        if (path != null) {
            System.out.println("MAKE MOVE__ moving ! null " + grid[startx] + " " + grid[starty] + " " + grid[endx] + " " + grid[endy]);
            List<Point> explosions = findExplosionCells(endx, endy);
            score += scoreFor(explosions);
            return new MoveResult(path, explosions, null);
        }
        return new MoveResult(null, null, null);
    }
    
    public Map<CellType, List<Point>> groupByType(List<Point> ps) {
        Map<CellType, List<Point>> result = new HashMap<CellType, List<Point>>();
        for (Point p: ps) {
            int x = p.getX();
            int y = p.getY();
            CellType t = grid[x][y].getType();
            // Only special, usable cells are grouped. EMPTY, NORMAL and TIME cells, frozen cells
            // and cells still cooling down are skipped. Each list keeps the input order.
            if (t != CellType.EMPTY
                  && t != CellType.NORMAL
                  && t != CellType.TIME
                  && grid[x][y].isFrozen() == false
                  && grid[x][y].getCooldown() <= 0
                  ) {
                if (result.containsKey(t)) {
                    result.get(t).add(p);
                } else {
                    List<Point> l = new LinkedList<Point>();
                    l.add(p);
                    result.put(t, l);
                }
            }
        }
        
        return result;
    }

    private void tracePath(int endx, int endy, ArrayList<Point> path) {
        // Walks back from the end toward the start. A neighbour holding dist + 1 is one step
        // closer, for example -2 after -3. Recursion depth equals the path length, so it is at
        // most rows * columns.
        int dist = distances[endx][endy];
        path.add(new Point(endx, endy));

        // start reached
        if (dist == -1) {
            return;
        }

        // When several neighbours qualify, the first in the order left, up, right, down is taken,
        // which fixes the shape of the traced path.
        if (endx > 0 && distances[endx - 1][endy] == dist + 1) {
            tracePath(endx - 1, endy, path);
        } else if (endy > 0 && distances[endx][endy - 1] == dist + 1) {
            tracePath(endx, endy - 1, path);
        } else if (endx < rows - 1 && distances[endx + 1][endy] == dist + 1) {
            tracePath(endx + 1, endy, path);
        } else if (endy < columns - 1 && distances[endx][endy + 1] == dist + 1) {
            tracePath(endx, endy + 1, path);
        }
    }

    public Monster getCellAt(Point pt) {
        return getCellAt(pt.getX(), pt.getY());
    }
    
    public Monster getCellAt(int cellX, int cellY) {
        if (cellX >= 0 && cellY >= 0 && cellX < rows && cellY < columns) {
            return grid[cellX][cellY];
        }
        
        return null;
    }
    
    public List<Point> filterFrozen(List<Point> points) {
        List<Point> result = new LinkedList<Point>();
        for (Point t: points) {
            if (grid[t.getX()][t.getY()].isFrozen()) {
                result.add(t);   
            }
        }
        
        return result;
    }
    
    public void placeSpecialMonster(Monster m) {
        placeMonster(m);
        SoundManager.playSound(R.raw.special_monster_appearance, 0);
    }

    
    public void addBrokenIceBlocks(int delta) {
        if (delta > 0) {
            brokenIceBlocks += delta;
        }
    }
    
    public List<Point> findExplosionCells(int x, int y) {
        System.out.println("EXPLOSION coords = " + x + " " + y);
        System.out.println("EXPLOSION matrix[x][y] = " + grid[x][y]);
        // No search starts from an EMPTY cell, an ICE_BLOCK, a cell with sprite index 10 or 11, or
        // a cell whose cooldown is still running. In all these cases the result is null.
        if (grid[x][y] == Monster.EMPTY
                || (grid[x][y].getSpriteIndex() == 10 || grid[x][y].getSpriteIndex() == 11
                    || grid[x][y].getType() == CellType.ICE_BLOCK)
                || grid[x][y].getCooldown() > 0
                    ) {
            return null;
        }
        
        boolean foundExplosion = false;
        
        // clear marks
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                marks[i][j] = 0;
            }
        }
            
        int color = grid[x][y].getSpriteIndex();
        // count same colors up and down, then mark them
        int counter = 0;
        int startup = x - 1;
        for (int i = startup; i >= 0 && grid[i][y].getSpriteIndex() == color; i--) {
            counter++;
        }
        int counter2 = 0;
        int startd = x + 1;
        for (int i = startd; i < rows && grid[i][y].getSpriteIndex() == color; i++) {
            counter2++;
        }
        // The two counters hold matching cells on either side of (x, y). With the stored value 3,
        // two cells above and one below mark four cells, the centre included.
        if (counter + counter2 >= matchLength) {
            for (int i = x - counter; i <= x + counter2; i++) {
                marks[i][y] = 1;
            }
            foundExplosion = true;
        }
        
        // test horizontal
        counter = 0;
        int startl = y - 1;
        for (int i = startl; i >= 0 && grid[x][i].getSpriteIndex() == color; i--) {
            counter++;
        }
        counter2 = 0;
        int startr = y + 1;
        for (int i = startr; i < columns && grid[x][i].getSpriteIndex() == color; i++) {
            counter2++;
        }

        if (counter + counter2 >= matchLength) {
            for (int i = y - counter; i <= y + counter2; i++) {
                marks[x][i] = 1;
            }
            foundExplosion = true;
        }
        
        // UL-DR diagonal
        counter = 0;
        int sx = startup;
        int sy = startl;
        
        while (sx >=0 && sy >= 0 && sy < columns && sx < rows && grid[sx][sy].getSpriteIndex() == color) {
            counter++;
            --sy;
            --sx;
        }
        counter2 = 0;
        sx = startd;
        sy = startr;
        while (sx >=0 && sy >= 0 && sy < columns && sx < rows && grid[sx][sy].getSpriteIndex() == color) {
            counter2++;
            ++sy;
            ++sx;
        }
        if (counter + counter2 >= matchLength) {
            for (int i = -counter; i <= counter2; i++) {
                marks[x + i][y + i] = 1;
            }
            foundExplosion = true;
        }

        // DL-UR diagonal
        counter = 0;
        sx = startd;
        sy = startl;
        while (sx < columns && sy >= 0 && grid[sx][sy].getSpriteIndex() == color) {
            counter++;
            --sy;
            ++sx;
        }
        counter2 = 0;
        sx = startup;
        sy = startr;
        while (sy < columns && sx >= 0 && grid[sx][sy].getSpriteIndex() == color) {
            counter2++;
            ++sy;
            --sx;
        }
        if (counter + counter2 >= matchLength) {
            for (int i = -counter2; i <= counter; i++) {
                marks[x + i][y - i] = 1;
           }
            foundExplosion = true;
        }
 
        // Square patterns are tried at every offset of (x, y) inside the square. The 3x3 pattern
        // is tried first, then the 2x2 one.
        for (int x1 = 0; x1 < 3; x1++) {
            for (int y1 = 0; y1 < 3; y1++) {   
                if (matchesPattern(x, y, x1, y1, marks, color, 3)) {
                  foundExplosion = true;  
                }
            }
        }
        for (int x1 = 0; x1 < 2; x1++) {
            for (int y1 = 0; y1 < 2; y1++) {   
                if (matchesPattern(x, y, x1, y1, marks, color, 2)) {
                    foundExplosion = true;
                }
            }
        }
            // Marked cells are returned in row-major order. A null return, never an empty list,
            // means nothing matched.
            if (foundExplosion) {
                List<Point> cells = new ArrayList<Point>();
                // place explosion cell in the list
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        if (marks[i][j] == 1) {
                            cells.add(new Point(i, j));
                        }
                    }
                }
                return cells;
            }
        
        return null;
    }
    
    public int getBrokenIceBlocks() {
        return brokenIceBlocks;
    }
    
    public CellType specialTypeFor(int length, int shape) {
        switch(length) {
        case 5:
            return CellType.BOMB;
        case 6: 
            if (shape == 0)  {
                // Shape 0 of a length-6 or length-7 match gets a horizontal or vertical
                // bomb with equal chance.
                return GameConfig.random.nextInt(2) == 0 ?
                        CellType.HORIZONTAL_BOMB : CellType.VERTICAL_BOMB;
            }
            // shape == 1 vertical
            if (shape == 1) {
                return CellType.VERTICAL_BOMB;
            }
            // shape == 2   horizontal
            if (shape == 2) {
                return CellType.HORIZONTAL_BOMB;
            }
        case 7:
            if (shape == 0)  {
                return GameConfig.random.nextInt(2) == 0 ?
                        CellType.HORIZONTAL_BOMB : CellType.VERTICAL_BOMB;
            }
            if (shape == 1 || shape == 2) {
                return CellType.COUNT_DOWN_BOMB;
            }
        }
        
        // Lengths other than 5, 6 and 7 always give a countdown bomb.
        return CellType.COUNT_DOWN_BOMB;
    }
    
    public void addThawed(int count) {
        if (count > 0) {
            thawedCount += count;
        }
    }
    
    public int getBrokenChains() {
        return brokenChains;
    }
    
    /**
     * Compute the center of the bounding box of the set of points
     */
    public FloatPoint computeCenter(Set<Point> ps) {
        FloatPoint r = new FloatPoint();
        int minx = Integer.MAX_VALUE;
        int miny = Integer.MAX_VALUE;
        int maxx = Integer.MIN_VALUE;
        int maxy = Integer.MIN_VALUE;
        for (Point p: ps) {
            int x = p.getX();
            int y = p.getY();
            if (x < minx) {
                minx = x;
            }
            if (x > maxx) {
                maxx = x;
            }
            
            if (y < miny) {
                miny = y;
            }
            if (y > maxy) {
                maxy = y;
            }
        }
        
        
        // Multiplying by 1.0f makes the division a float division so halves are kept. For example,
        // x from 1 to 2 gives 1.5. An empty set leaves Integer.MAX_VALUE + Integer.MIN_VALUE = -1,
        // so both coordinates come out as -0.5.
        r.setX(1.0f*(minx + maxx)/2);
        r.setY(1.0f*(miny + maxy)/2);
        
        return r;
    }

    /**
     * Checks whether the sz x sz square that holds (x, y) at offset (i, j)
     * has the given color (for sz == 3 the main diagonal may differ) and
     * marks its non-empty cells in mm.
     */
    private boolean matchesPattern(int x, int y, int i, int j, int[][] mm, int color, int sz) {
        int startx = x - i;
        // Squares that would leave the board are rejected before any cell is read, so the loops
        // below never index outside the grid.
        if (startx < 0) return false;
        int starty = y - j;
        if (starty < 0) return false;
        int endx = x + sz - i;
        if (endx > rows) return false;
        int endy = y + sz - j;
        if (endy > columns) return false;
        for (int p = startx, k = 0; p < endx; p++, k++) {
            for (int w = starty, q = 0; w < endy; w++, q++) {
                // In a 3x3 square, cells where k == q lie on the square's main diagonal and may
                // have another color. A 2x2 square must match in full.
                if (grid[p][w].getSpriteIndex() != color && (k != q || sz != 3)) {
                    return false;
                }
            }
        }
        
        for (int p = startx; p < endx; p++) {
            for (int q = starty; q < endy; q++) {
                // Marking starts only after every color check has passed. It covers every
                // non-empty, non-INVISIBLE cell of the square, including diagonal cells of another
                // color.
                if (grid[p][q] != Monster.EMPTY && grid[p][q] != Monster.INVISIBLE) {
                    mm[p][q] = 1;
                }
            }
        }

        return true;
    }
    
    public void setCell(int x, int y, Monster newCell) {
        grid[x][y] = newCell;
    }
    
    /**
     * Take cell and place EMPTY at that position
     * 
     * @param uncounted if true, the taken cell is not counted as removed
     */
    public Monster takeCell(int x, int y, boolean uncounted) {
        // Returns null off the board. It returns EMPTY without changing the grid when nothing can
        // be taken: EMPTY, INVISIBLE, frozen, hidden or stunned cells.
        if (x < 0 || y < 0 || x >= rows || y >= columns) {
            return null;
        }
        Monster m = grid[x][y];
        CellType type = m.getType();
        if (m == Monster.EMPTY || m == Monster.INVISIBLE || m.isFrozen()) {
            return Monster.EMPTY;
        }
        
        if (m.isHidden() || m.isStunned()) {
            return Monster.EMPTY;
        }
        
        if (!uncounted && type != CellType.BIG 
               && type != CellType.COUNT_DOWN_BOMB
               && type != CellType.GOOD
                ) {
            // typeCounts has six slots indexed by sprite index - 1, so counted cells must have a
            // sprite index from 1 to 6. BIG, COUNT_DOWN_BOMB and GOOD cells, and any take with uncounted
            // set, are removed without being counted.
            typeCounts[m.getSpriteIndex() - 1]++;
            ++removedCount;
        }
        grid[x][y] = Monster.EMPTY;
        return m;
    }

    public List<Point> filterIceBlocks(List<Point> points) {
        List<Point> result = new LinkedList<Point>();
        for (Point t: points) {
            if (grid[t.getX()][t.getY()].getType() == CellType.ICE_BLOCK) {
                result.add(t);
            }
        }
        return result;
    }

    public void placeMonster(Monster m) {
        System.out.println("MONSTER__ logic new " + m);
        grid[m.getX()][m.getY()] = m;
    }

    public List<Monster> findMatchingCells(Monster clickedMonster, boolean includeClicked) {
        List<Monster> matches = new ArrayList<Monster>();
        int color = clickedMonster.getSpriteIndex();
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j].getSpriteIndex() == color) {
                    // With includeClicked set, the clicked cell itself is included. Otherwise
                    // only other cells of the same sprite index are returned.
                    if (includeClicked || (i != clickedMonster.getX() || j != clickedMonster.getY())) {
                        matches.add(grid[i][j]);
                    }
                }
            }
        }
        
        return matches;
    }

    public void paintCells(List<Monster> cells, int color) {
        for (Monster m: cells) {
            // Updates the monster currently on the grid at each listed position, not the listed
            // object itself.
            grid[m.getX()][m.getY()].setColor(color);
        }
    }
 


    public Point pickRandomSpot(Point... excluded) {
        List<Point> pts = new ArrayList<Point>();

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                final Monster m = grid[i][j];
                if (m != Monster.EMPTY &&
                        m != Monster.INVISIBLE && 
                        m.isHidden() == false &&
                        m.isStunned() == false &&
                        m.getClass() != BigMonster.class &&
                        m.getType() != CellType.GOOD &&
                        m.getType() != CellType.COUNT_DOWN_BOMB &&
                        m.getType() != CellType.DOOR &&
                        m.getType() != CellType.ICE_BLOCK
                        ) {
                    pts.add(grid[i][j].getPosition());
                }
            }
        }
        if (excluded != null) {
            // List.removeAll drops every point equal to an excluded one, so the excluded spots are
            // never picked.
            pts.removeAll(Arrays.asList(excluded));
        }
        if (pts.isEmpty()) {
            return null;
        }

        // A new Point is returned so the caller never shares the cell's own position object.
        Point p = pts.get(GameConfig.random.nextInt(pts.size()));
        return new Point(p.getX(), p.getY());
    }

    /**
     * First of the given positions on the board that holds a cell, or null if there is none or
     * no positions are given.
     */
    public Point findSelectablePosition(Point[] positions) {
        if (positions != null) {
            for (Point p : positions) {
                Monster m = getCellAt(p);
                if (m != null && m != Monster.EMPTY && m != Monster.INVISIBLE) {
                    return new Point(p.getX(), p.getY());
                }
            }
        }
        return null;
    }

    /**
     * Places the upcoming monsters; placeUpcoming moves any that lie on a taken cell or in a hole.
     */
    public void refill() {
        placeUpcoming();
    }
    
    public List<Point> findAdjacentBlockers(Point pt) {
        List<Point> result = new ArrayList<Point>();
        int x = pt.getX();
        int y = pt.getY();
        // The middle entry (0, 0) makes the cell itself part of the check, alongside its four
        // orthogonal neighbours.
        int dx[] = {-1, 0, 0, 0, 1};
        int dy[] = {0, -1, 0, 1, 0};
        
        // test the cell itself and its 4 neighbours
        for (int i = 0; i < dx.length; i++) {
            int px = dx[i] + x;
            int py = dy[i] + y;
            if (inBounds(px, py)) {
                if (grid[px][py].isHidden() || grid[px][py].isStunned()) {
                    result.add(grid[px][py].getPosition());
                }
            }
        }
        
        return result;
    }

    public void recordBrokenChain(int length) {
        System.out.println("BrokenChains = " + length);
        // there was a break and all chains have length = 0
        if (length == 0) {
            brokenChains++;
        }
    }
    
    // bounds of the 9x9 board
    public static boolean inBounds(int x, int y) {
        return x >= 0 && y >=0 && x < 9 && y < 9;
    }

}
