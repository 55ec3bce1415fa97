/*
 * Holds a mutable integer x,y pair with value equality, a hash that mixes both coordinates, and an
 * English-locale text form.
 */
package app.graphics;

import java.util.Locale;

public class Point {
    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact Point class, so any subclass instance compares unequal here.
        if (o == null || o.getClass() != Point.class) {
            return false;
        }

        Point obj = (Point) o;
        return x == obj.x && y == obj.y;
    }

    @Override
    public int hashCode() {
        // For example, (2,3) hashes to 62 + 33 = 95; distinct points can share a hash, such as
        // (0,31) and (11,0), which both give 341.
        return x * 31 + y * 11;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the formatting the same whatever the device locale is.
        return String.format(Locale.ENGLISH, "Pair{x = %d, y = %d}", x, y);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }
}
