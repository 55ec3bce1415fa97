package app.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

/***
 * @see ClassicGameView
 * Animation drawn when a big monster dies: it clears the cells
 * the monster covers and plays the death frames scaled to its size.
 */
public final class MonsterDeathAnimation implements GameAnimation {

    private ClassicGameView view;
    private Board board;
    private BigMonster monster;

    private Bitmap[] frames;

    private int size;
    private int frame;
    private int tick;
    private boolean running = false;

    public MonsterDeathAnimation(ClassicGameView view, Board board, int size, BigMonster monster) {
        this.view = view;
        this.board = board;

        this.size = size;
        this.monster = monster;

        final AssetManager assetManager = view.getContext().getAssets();
        frames = BitmapLoader.loadBitmaps(assetManager, "graphics/animations/big_monster_die", size, size);

        this.frame = 0;
    }

    @Override
    public void stop() {
        if (running) {
            running = false;

            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;

            // Empties a blockSize × blockSize square from the top-left cell. With blockSize 2 at (3, 4),
            // that is rows 3–4 and columns 4–5. Done on start so the board is already clear under
            // the frames.
            for (int row = monster.getX(); row < monster.getX() + (monster.getBlockSize()); ++row) {
                for (int column = monster.getY(); column < monster.getY() + (monster.getBlockSize()); ++column) {
                    board.setCell(row, column, Monster.EMPTY);
                }
            }

            SoundManager.playSound(R.raw.big_monster_die, 0);
        }
    }

    @Override
    public boolean equals(Object animation) {
        if (this == animation) {
            return true;
        }
        if (animation == null || animation.getClass() != MonsterDeathAnimation.class) {
            return false;
        }
        final MonsterDeathAnimation other = (MonsterDeathAnimation) animation;
        // Equal when the position matches; the queues' contains and remove rely on this.
        return this.monster.getPosition().equals(other.monster.getPosition());
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int hashCode() {
        return this.monster.getPosition().hashCode();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame >= frames.length) {
            return;
        }

        canvas.save();

        // Frames are loaded at one cell and scaled by blockSize around the top-left corner, so a
        // monster of block size 2 gets a 2-cell image.
        float scale = this.monster.getBlockSize();
        canvas.scale(scale, scale,  monster.getY() * size, monster.getX() * size);
        canvas.drawBitmap(frames[frame], monster.getY() * size, monster.getX() * size, null);
        canvas.restore();

        // Each frame is held for 4 draws, and stop runs after the last one.
        if (tick % 4 == 0) {
            if (++frame >= frames.length) {
                stop();
            }
        }

        tick++;
    }
}
