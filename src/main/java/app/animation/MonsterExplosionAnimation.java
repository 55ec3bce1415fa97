package app.animation;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.FloatPoint;
import app.graphics.Point;
import app.graphics.Score;
import app.graphics.Tool;
import app.util.BitmapLoader;
import app.util.GameConfig;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * Animation for the explosion of a group of monster cells
 */
public final class MonsterExplosionAnimation implements GameAnimation
{
    /* Here are defined the positions of all the exploding cells */
    private Set<Point> monsters;

    /* Number of cells involved in the explosion */
    private final int combo;

    /* The bitmaps used to draw the explosion animation */
    private Bitmap[][] explosionFrames;

    /* The frame index represents the index of the current frame of the current animation */
    private int frameIndex;

    /* The board is needed to look up and remove the exploding cells, the gameView
     * to notify it when we have finished
     */
    private Board board;
    private ClassicGameView gameView;

    /* Reference cell: its position is used for the combo shape checks and for a new special monster */
    private final Monster cell;

    /* Flag indicating if the animation has started or not */
    private boolean started = false;

    /* Once the animation starts, it will try to initialize the fields below, as follows:
     * cellSize = this is the current cellSize;
     * frameColumns = this will contain the index of the explosion frames used for each removed monster
     * spawnedMonster = this will be set in case we will have new super monster with this combo
     */
    private int cellSize;
    private List<Integer> frameColumns;
    private Monster spawnedMonster;

    private int frameTick = 0;

    /*
     * Creates an animation for a detonated group of monsters
     */
    public MonsterExplosionAnimation(ClassicGameView gameView, Board board, List<Point> monsters, int combo, int cellSize, Monster cell) {
        this.gameView = gameView;
        this.board = board;
        // A LinkedHashSet drops duplicate positions and keeps a fixed iteration order. draw pairs
        // the n-th position with the n-th entry of frameColumns, so both must follow this order.
        this.monsters = new LinkedHashSet<>(monsters);
        this.combo = combo;
        explosionFrames = this.gameView.getExplosionAnimationBitmaps();
        this.cellSize = cellSize;
        frameIndex = 0;
        this.cell = cell;
        frameColumns = new ArrayList<>(this.monsters.size());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != MonsterExplosionAnimation.class) return false;

        MonsterExplosionAnimation other = (MonsterExplosionAnimation) o;
        // Order-independent: two explosions over the same positions are equal whatever order the
        // positions came in.
        return monsters.size() == other.monsters.size() && monsters.containsAll(other.monsters);
    }

    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Summing the point hashes keeps the hash independent of order, matching equals.
        for (Point p : monsters) h += p.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "[MonsterExplosionAnimation, hash = " + hashCode() + "]";
    }

    /*
     * Stops the animation
     */
    @Override
    public void stop() {
        // Does nothing before start. start itself calls this when nothing was removed, which is
        // why it sets started first.
        if (!started) return;
        started = false;
        monsters.clear();
        gameView.selectSuperPower(Tool.DEATH_LINE, false);
        AnimationPool.onFinished(this);
    }

    /*
     * Starts the animation, if it was not already started
     */
    @Override
    public void start() {
        if (started) return;
        started = true;

        /* We need to have 2 different lists because the time score animation needs special text */
        List<Score> scores = new ArrayList<>(monsters.size());
        List<Score> timeScores = new ArrayList<>();

        List<Point> chainedPositions = new ArrayList<>();

        int cellsType = 0;

        /* If we have a super combo (>= 6), we need to check the shape of the combo */

        if (combo >= 6)
        {
            int x = cell.getX();
            int y = cell.getY();

            // Both x neighbours in the group give type 2 and both y neighbours give type 1. If
            // both hold, type 1 wins because it is checked last. Combos of 5 keep type 0.
            if (Board.inBounds(x + 1, y) && monsters.contains(board.getCellAt(x + 1, y).getPosition())
                && Board.inBounds(x - 1, y) && monsters.contains(board.getCellAt(x - 1, y).getPosition()))
            {
                cellsType = 2;
            }

            if (Board.inBounds(x, y - 1) && monsters.contains(board.getCellAt(x, y - 1).getPosition())
                && Board.inBounds(x, y + 1) && monsters.contains(board.getCellAt(x, y + 1).getPosition()))
            {
                cellsType = 1;
            }
        }

        boolean onlyOneType = true;
        int spriteIndex = 0;

        int timeScore = 0;
        for (Iterator<Point> i = monsters.iterator(); i.hasNext();) {
            Point p = i.next();

            Monster monster = board.getCellAt(p);

            // check if the monster is still in place
            if (monster == null || monster == Monster.EMPTY || monster.getSpriteIndex() <= 0) {
                // Cells no longer on the board leave the set, so they are neither drawn nor
                // counted by the isEmpty check below.
                i.remove();
                continue;
            }

            // A cell on cooldown stays on the board and is handed to ChainAnimation instead of
            // exploding. It gets no frame column and no score, so it leaves the set as well.
            if (monster.getCooldown() > 0) {
                chainedPositions.add(monster.getPosition());
                i.remove();
                continue;
            }

            monster = board.takeCell(p.getX(), p.getY(), false);

            // Taken cells have sprite indices above 0 (checked above), so 0 means no sprite seen
            // yet.
            if (spriteIndex == 0) {
                spriteIndex = monster.getSpriteIndex();
            } else if (spriteIndex != monster.getSpriteIndex()) {
                onlyOneType = false;
            }

            // Explosion columns count from 0 and sprite indices from 1: sprite 3 uses
            // explosionFrames[2].
            frameColumns.add(monster.getSpriteIndex() - 1);
            scores.add(new Score(
                    new FloatPoint(monster.getX(), monster.getY()), 
                    GameConfig.pointsByCombo.get(1), 
                    monster.getSpriteIndex()));

            // TIME cells also get a score in their own list and count towards the time bonus.
            if (monster.getType() == CellType.TIME)
            {
                timeScore++;
                timeScores.add(new Score(
                        new FloatPoint(monster.getX(), monster.getY()), 
                        GameConfig.pointsByCombo.get(1), 
                        monster.getSpriteIndex(),
                        "+%ds", 
                        20));
            }
        }

        /* If no monsters have been removed, let's forget about the animation at all */
        if (monsters.isEmpty() || frameColumns.isEmpty())
        {
            // Reached when every cell was gone or on cooldown. started is already true, so stop
            // clears the set and reports to the pool. Chained cells still break their chains.
            if (!chainedPositions.isEmpty()){
                AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, chainedPositions));
            }
            stop();
            return;
        }


        /* If the monsters removed have only one type, we want to show a single score
         * depending on the overall number of monsters
         */
        if (onlyOneType && combo >= 4) {
            // Only for combos of 4 or more of a single sprite: the per-cell scores are replaced by
            // one score at the group's bounds, valued by combo size.
            scores.clear();
            FloatPoint p = board.computeCenter(monsters);
            scores.add(new Score(
                    p, 
                    GameConfig.pointsByCombo.get(combo),
                    spriteIndex));
        }

        /* If we have a combo > 4, we need to create a new potential super monster */
        if (combo > 4) {
            // Runs for combos of 5 or more. For 5, cellsType is still 0 because the shape check
            // needs 6.
            CellType t = board.specialTypeFor(combo, cellsType);
            SharedPreferences spref = gameView.getContext().getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", 0);
            /* Marks this special type as already seen */
            if(spref.getBoolean(t.toString(), true)) {
                SharedPreferences.Editor editor = spref.edit();
                editor.putBoolean(t.toString(), false);
                editor.apply();
            }

            Monster monster;
            if (t == CellType.COUNT_DOWN_BOMB) monster = new BombCell(cell.getX(), cell.getY(), 4);
            else monster = new Monster(cell.getX(), cell.getY(), cell.getSpriteIndex(), t);
            board.placeSpecialMonster(monster);
            BitmapLoader.loadMonsterBitmap(gameView.getContext(), monster, cellSize);
            // Kept so the follow-up check at the end runs on the spawned monster.
            spawnedMonster = monster;
        }

        if(!AnimationPool.hasAutoPlayAnimation()) {
            // Combo sizes add up across explosions while no auto-play animation is present. At 10
            // or more the total resets and the banner is queued; combos 4, 3 and 3 trigger it.
            AnimationPool.addScore(combo);

            if(AnimationPool.getScore() >= 10){
                AnimationPool.resetScore();
                AnimationPool.enqueueDeferred(new CrazyScoreAnimation(gameView, cellSize, new HashMap<Point, Bitmap>() {{
                    // With cellSize 100 the banner is placed at (200, 230) and loaded at 470×150.
                    put(new Point(2*cellSize, (int) (3*cellSize - 0.7f*cellSize)), BitmapLoader.loadBitmap(gameView.getContext().getAssets(), "graphics/animations" + "/crazy_score.png", (int)(4.7f*cellSize), (int)(1.5f*cellSize)));
                }}));
            }
        }

        // Each TIME cell adds 10 seconds, so two give addTime(20). The cast requires the view's
        // context to be a ClassicGameActivity.
        if (timeScore > 0) {
            ((ClassicGameActivity) gameView.getContext()).addTime(timeScore*10);
            AnimationPool.enqueueDeferred(new ScoreAnimation(gameView, board, cellSize, timeScores));
        }

        /* The follow-up animations are queued now that we know which ones are needed */

        if (!scores.isEmpty())
            AnimationPool.enqueueDeferred(new ScoreAnimation(gameView, board, cellSize, scores));

        if (!chainedPositions.isEmpty()){
            AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, chainedPositions));
        }
        if(spawnedMonster != null)
        {
            AnimationPool.checkNewAnimations(gameView, board, cellSize, spawnedMonster);
        }
        SoundManager.playSound(R.raw.explosion, 0);
    }

    /*
     * Draws one of the frames of the current animation
     */
    @Override
    public synchronized void draw(Canvas cv) {
        if (!started) return;

        // The frame count comes from column 0: the animation stops after explosionFrames[0].length
        // frames. Shorter columns stop drawing earlier through the per-column check.
        if (frameIndex >= explosionFrames[0].length) return;

        int idx = 0;
        for (Point p : monsters) {
            if (idx >= frameColumns.size()) break;

            // A column index past the table ends drawing for this cell and all later ones, not
            // just this one.
            if (frameColumns.get(idx) >= explosionFrames.length) break;
            if (frameColumns.get(idx) < explosionFrames.length && frameColumns.get(idx) >= 0)
            {
                if (frameIndex >= 0 && frameIndex < explosionFrames[frameColumns.get(idx)].length) {
                    // Left comes from the column (getY) and top from the row (getX). Both offsets
                    // use the first frame's height, centring a frame of that height on the cell.
                    cv.drawBitmap(explosionFrames[frameColumns.get(idx)][frameIndex],
                            p.getY() * cellSize - explosionFrames[0][0].getHeight() / 2f + (cellSize / 2f),
                            p.getX() * cellSize - explosionFrames[0][0].getHeight() / 2f + (cellSize / 2f),
                            null);
                }
            }
            idx++;
        }

        // frameTick % 1 is always 0, so the frame advances on every draw call.
        if (frameTick % 1 == 0) {
            frameIndex++;

            if (frameIndex >= explosionFrames[0].length) this.stop();
        }
        frameTick++;
    }
}
