/*
 * Extends Monster with a BIG cell type, a block size and a hit-point counter that each hit lowers,
 * playing a sound only while points remain.
 */
package app.game.monster;

import app.graphics.CellType;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;

public class BigMonster extends Monster {

    private int blockSize;
    private int hitPoints;

    public BigMonster(int x, int y, int color, int hitPoints, int blockSize) {
        super(x, y, color, CellType.BIG);
        this.hitPoints = hitPoints;
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getHitPoints() {
        return hitPoints;
    }

    /**
     * A hit at 1 point takes the count to 0 with no sound; later hits push it below zero, as
     * nothing clamps it.
     */
    public void hit() {
        hitPoints--;
        if (hitPoints > 0) {
            SoundManager.playSound(R.raw.big_monster_hit, 0);
        }
    }
}
