/*
 * Holds one board monster's state: a position, a color that also serves as sprite index, a cell
 * type, three display flags and a cooldown counter. Setters change the instance in place, some
 * returning it for chaining, and equals and hashCode depend on the position alone. Two shared
 * constants stand for an empty cell and an invisible monster.
 */
package app.game.monster;

import app.graphics.CellType;
import app.graphics.Point;

import java.util.Locale;

public class Monster {

    /**
     * One instance shared by all users, so a setter called on it changes it for every holder.
     */
    public static final Monster EMPTY = new Monster(0, 0, 0, CellType.EMPTY);
    /**
     * Color 20 with all three flags false; like EMPTY, one shared instance.
     */
    public static final Monster INVISIBLE = new Monster(0, 0, 20, CellType.INVISIBLE, false, false, false);
    private Point position;
    private int color;
    private CellType type;
    private boolean frozen;
    private boolean hidden;
    private boolean stunned;
    /**
     * tickCooldown lowers this by one per call and stops at zero; setCooldown may store any value.
     */
    private int cooldown = 0;

    public Monster(Point position, int color) {
        this(position, color, CellType.NORMAL);
    }

    public Monster(Point position, int color, CellType type) {
        this(position.getX(), position.getY(), color, type);
    }

    public Monster(int x, int y, int color) {
        this(x, y, color, CellType.NORMAL);
    }

    public Monster(int x, int y, int color, CellType type) {
        // The coordinates go into a fresh Point, so a Point given to the Point constructors is not
        // kept by the monster.
        this.position = new Point(x, y);
        this.color = color;
        this.type = type;
        this.frozen = false;
        this.hidden = false;
        this.stunned = false;
    }

    public Monster(int x, int y, int color, CellType type, boolean frozen, boolean hidden, boolean stunned) {
        this(x, y, color, type);
        this.frozen = frozen;
        this.hidden = hidden;
        this.stunned = stunned;
    }

    /**
     * Moves the existing Point in place, so a Point got earlier from getPosition sees the new
     * coordinates too.
     */
    public Monster setPosition(int x, int y) {
        position.setPosition(x, y);
        return this;
    }

    public Monster setColor(int color) {
        this.color = color;
        return this;
    }

    // hidden and stunned monsters use fixed sprite indices instead of their color
    public int getSpriteIndex() {
        // Hidden is checked first, so a monster both hidden and stunned gets index 11.
        if (hidden) {
            return 11;
        } else if (stunned) {
            return 12;
        } else {
            return color;
        }
    }

    public Point getPosition() {
        return position;
    }

    public CellType getType() {
        return type;
    }

    /**
     * Monsters on the same cell are equal whatever their color, type or flags. Because hashCode
     * also comes from the position, moving a monster held in a hash set or as a map key leaves it
     * filed under its old hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Monster)) {
            return false;
        } else {
            return this.position.equals(((Monster) obj).position);
        }
    }

    public int getX() {
        return position.getX();
    }

    public int getY() {
        return position.getY();
    }

    public boolean isFrozen() {
        return frozen;
    }

    @Override
    public int hashCode() {
        return position.hashCode();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isStunned() {
        return stunned;
    }

    @Override
    public String toString() {
        // Flags and cooldown are left out; Locale.ENGLISH keeps the digit format the same on every
        // device locale.
        return String.format(Locale.ENGLISH, "Monster{x = %d, y = %d, color = %d, type = %s}", position.getX(), position.getY(), color, type.toString());
    }

    public Monster setFrozen(boolean frozen) {
        this.frozen = frozen;
        return this;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void tickCooldown() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }
}
