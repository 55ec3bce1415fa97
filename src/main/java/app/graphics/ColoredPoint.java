/*
 * Extends Point with a mutable integer colour that takes part in both equality and hashing.
 */
package app.graphics;

public class ColoredPoint extends Point {
    private int color;

    public ColoredPoint(int x, int y, int color) {
        super(x, y);
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // This is an exact class check, so a plain Point with the same coordinates is never equal
        // to a ColoredPoint.
        if (o == null || o.getClass() != ColoredPoint.class) {
            return false;
        }

        ColoredPoint obj = (ColoredPoint) o;
        return !(getX() != obj.getX() || getY() != obj.getY() || getColor() != obj.getColor());
    }

    @Override
    public int hashCode() {
        // Adds colour times 7 to Point's hash; for example, (1,2) with colour 3 gives 31 + 22 + 21
        // = 74.
        return super.hashCode() + color * 7;
    }
}
